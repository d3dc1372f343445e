/*
 * Shows a rally's checkpoints as a group-tag bar above a checkpoint list, after fetching both from
 * the server. A caller creates the fragment and calls transaction, which fetches group tags and
 * then checkpoints, stores the result in one CheckPointListHandle, and only then swaps the
 * fragment in, so onViewCreated can draw from that handle at once. After recreation, onCreate
 * reads the handle back from the saved Bundle, and onViewCreated fetches fresh data with its ids
 * before drawing. Tag clicks write the chosen group and position back into the handle, so
 * onSaveInstanceState keeps the selection.
 */
package jp.co.norratro.furari.fragment.home

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.GroupBar
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.handle.CheckPointListHandle
import jp.co.norratro.furari.okhttp.api.GetCheckPointListRequest
import jp.co.norratro.furari.okhttp.api.GetGroupTagRequest
import jp.co.norratro.furari.recyclerview.CheckPointRecyclerView
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Transaction

class CheckPointListFragment : Fragment(R.layout.fragment_checkpoint) {

    /**
     * Starts as an empty handle, and transaction or onCreate replaces it before setupView reads
     * it; each fetch copies its groupTagPosition into the new handle it builds.
     */
    private var checkPointListHandle = CheckPointListHandle()

    // Loads the checkpoints first, then shows this fragment in place of the current one
    fun transaction(
        context: Context?,
        rallyId: String,
        groupFlag: String,
        cardType: String
    ) = Bundle().apply {
        ProgressBar.show()
        // An empty group id is passed for the first fetch, before any tag has been chosen.
        getCheckPointRequest(
            context,
            rallyId,
            "",
            groupFlag,
            cardType,
            object : RequestListener {
                override fun onSuccess(checkPointListHandle: CheckPointListHandle) {
                    // Posted to the main looper so the progress bar and fragment swap below run on
                    // the main thread.
                    Handler(Looper.getMainLooper()).post {
                        ProgressBar.hidden()
                        (context as? AppCompatActivity)?.supportFragmentManager?.let {
                            // The handle is stored only when the context is an AppCompatActivity;
                            // otherwise the progress bar is hidden and nothing is shown.
                            this@CheckPointListFragment.checkPointListHandle = checkPointListHandle
                            Transaction.replace(
                                it,
                                this@CheckPointListFragment,
                                null
                            )
                        }
                    }
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the whole handle, including the selected group and tab position, comes
        // back from the Bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {
            val arguments = BundleManager(savedInstanceState)
            checkPointListHandle = arguments.getCheckPointListHandle()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        ProgressBar.show()
        // A null Bundle means a fresh display after transaction, whose handle is already filled,
        // so the view is drawn directly; otherwise the data is fetched again with the restored
        // ids, including the last chosen groupId.
        when (savedInstanceState) {
            null -> setupView()
            else -> checkPointListHandle.let {
                getCheckPointRequest(
                    context,
                    it.rallyId,
                    it.groupId,
                    it.groupFlag,
                    it.cardType,
                    object : RequestListener {
                        override fun onSuccess(checkPointListHandle: CheckPointListHandle) {
                            this@CheckPointListFragment.checkPointListHandle = checkPointListHandle
                            // setupView touches views, so it is moved to the UI thread, and the
                            // progress bar is hidden there after drawing.
                            activity?.runOnUiThread {
                                setupView()
                                ProgressBar.hidden()
                            }
                        }
                    })
            }
        }
        // Runs as soon as the branch returns; on the restore path the callback also hides the bar
        // after drawing.
        ProgressBar.hidden()
    }

    /**
     * Draws from the current handle: the group bar gets the tags and the saved selection, and the
     * list gets the checkpoints for the card type.
     */
    private fun setupView() = checkPointListHandle.apply {
        view?.findViewById<GroupBar>(R.id.checkpoint_group_bar)
            ?.setup(
                groupTagPosition,
                groupId,
                groupList,
                object : GroupBar.Listener {
                    override fun onClickItem(
                        selectPosition: Int,
                        groupId: String
                    ) {
                        // The qualifier is needed because the parameter groupId shadows the
                        // handle's property; writing both values back to the handle lets a later
                        // save or fetch keep the selection.
                        this@apply.groupId = groupId
                        groupTagPosition = selectPosition
                        // The recycler view reloads its own contents for the new group, and the
                        // handle's checkpointList is not rebuilt.
                        view?.findViewById<CheckPointRecyclerView>(R.id.checkpoint_list)
                            ?.refreshChengeList(
                                cardType,
                                rallyId,
                                groupId
                            )
                    }
                }
            )
        view?.findViewById<CheckPointRecyclerView>(R.id.checkpoint_list)
            ?.setup(
                cardType,
                groupList,
                checkpointList,
                object : CheckPointRecyclerView.Listener {
                    override fun onClickItem(checkPointModel: CheckPointModel) {
                        // Opens the detail screen for the tapped checkpoint, passing along this
                        // list's groupFlag and cardType.
                        CheckPointDetailFragment().transaction(
                            context,
                            checkPointListHandle.groupFlag,
                            checkPointListHandle.cardType,
                            false,
                            checkPointModel
                        )
                    }
                }
            )
    }

    /**
     * Chains two requests: group tags first, then the checkpoint list from inside the tags'
     * success callback, and hands one combined handle to the listener.
     */
    private fun getCheckPointRequest(
        context: Context?,
        rallyId: String,
        groupId: String,
        groupFlag: String,
        cardType: String,
        listener: RequestListener
    ) {
        GetGroupTagRequest(
            context,
            rallyId,
            groupFlag,
            object : GetGroupTagRequest.Listener {
                override fun onSuccess(groupList: List<GroupBar.GroupModel>?) {
                    GetCheckPointListRequest(
                        context,
                        rallyId,
                        groupId,
                        gpsFlag = false,
                        benefitFlag = false,
                        object : GetCheckPointListRequest.Listener {
                            override fun onSuccess(
                                masterRallyFlag: Boolean,
                                pointSystemFlag: Boolean,
                                maxPoint: String,
                                points: String,
                                pointType: String,
                                firstViewFlag: String,
                                clusteringFlag: String,
                                checkpointList: List<CheckPointModel>,
                                mapList: List<CheckPointModel>,
                                distanceList: List<CheckPointModel>
                            ) {
                                // groupTagPosition is copied from the fragment's current handle
                                // rather than from the response, so the selected tab survives a
                                // refetch; of the response, only the point values, the
                                // point-system flag and checkpointList are kept.
                                listener.onSuccess(
                                    CheckPointListHandle(
                                        rallyId = rallyId,
                                        groupId = groupId,
                                        groupFlag = groupFlag,
                                        groupTagPosition = checkPointListHandle.groupTagPosition,
                                        cardType = cardType,
                                        maxPoint = maxPoint,
                                        points = points,
                                        pointType = pointType,
                                        systemPointFlag = pointSystemFlag,
                                        groupList = groupList,
                                        checkpointList = checkpointList
                                    )
                                )
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Receives the combined handle from getCheckPointRequest on whatever thread the request
     * answers on, so each caller switches to the UI thread itself.
     */
    interface RequestListener {

        fun onSuccess(checkPointListHandle: CheckPointListHandle)

    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        val manager = BundleManager(savedInstanceState)
        // Saves the whole handle so onCreate can restore the ids and the tag selection after
        // recreation.
        manager.saveCheckPointListHandle(checkPointListHandle)
    }

}
