/*
 * Shows the history cards of one rally in a vertical list under the rally's name. transaction
 * stores the given rally detail, fetches the cards, and only then swaps the fragment in, so
 * onViewCreated can draw at once. Only the rally id survives recreation, so a restored fragment
 * fetches the rally detail and then the cards, in that order, before drawing.
 */
package jp.co.norratro.furari.fragment.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.handle.RallyDetailHandle
import jp.co.norratro.furari.okhttp.api.GetHistoryCardListRequest
import jp.co.norratro.furari.okhttp.api.GetRallyDetailRequest
import jp.co.norratro.furari.recyclerview.adapter.HistoryCardRecyclerAdapter
import jp.co.norratro.furari.recyclerview.model.HistoryCardModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Transaction

class HistoryCardFragment : Fragment(R.layout.fragment_history_card) {

    /**
     * Holds the rally name for the header and the id that both requests use; after a restore it
     * carries only the id until getRallyDetailRequest replaces it.
     */
    private var rallyDetail: RallyDetailHandle? = null
    private var historyCardList: List<HistoryCardModel> = mutableListOf()

    // Loads the history cards first, then shows this fragment in place of the current one
    fun transaction(
        context: Context?,
        rallyDetailHandle: RallyDetailHandle?
    ) = (context as? AppCompatActivity)?.supportFragmentManager?.let {
        // The whole call yields null and shows nothing when the context is not an
        // AppCompatActivity.
        ProgressBar.show()
        rallyDetail = rallyDetailHandle
        getHistoryCardListRequest({
            Transaction.replace(it, this, null)
        }, context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            val arguments = BundleManager(savedInstanceState)
            // Only the id is saved, so the rest of the detail stays empty until it is fetched
            // again.
            rallyDetail = RallyDetailHandle(rallyId = arguments.getRallyId())
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        ProgressBar.show()
        when (savedInstanceState) {
            null -> setupView()
            else -> getRallyDetailRequest({
                getHistoryCardListRequest({
                    activity?.runOnUiThread {
                        setupView()
                    }
                }, context)
            }, context)
        }
        ProgressBar.hidden()
    }

    private fun setupView() {
        println("hosi" + historyCardList.size.toString())
        view?.findViewById<TextView>(R.id.name)?.text = rallyDetail?.rallyName
        // The empty-list text shows for zero cards; otherwise INVISIBLE hides it while keeping its
        // space in the layout.
        view?.findViewById<TextView>(R.id.text)?.visibility =
            if (historyCardList.size == 0) View.VISIBLE else View.INVISIBLE
        view?.findViewById<RecyclerView>(R.id.list)?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.list)?.adapter =
            HistoryCardRecyclerAdapter(
                onClickItem = { Transaction.web(activity, it) },
                list = this.historyCardList
            )
    }

    private fun getHistoryCardListRequest(onResponse: () -> Unit, context: Context?) =
        GetHistoryCardListRequest(
            {
                // The list is stored before the callback so setupView sees the new cards.
                historyCardList = it
                onResponse()
            },
            rallyDetail?.rallyId ?: "",
            context
        )

    private fun getRallyDetailRequest(onResponse: () -> Unit, context: Context?) =
        GetRallyDetailRequest(
            context,
            rallyDetail?.rallyId ?: "",
            object : GetRallyDetailRequest.Listener {
                override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                    // historyFlag is set on each fetched detail before it replaces rallyDetail.
                    rallyDetailHandle.historyFlag = true
                    rallyDetail = rallyDetailHandle
                    onResponse()
                }
            }
        )

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        val manager = BundleManager(savedInstanceState)
        // An empty id is written when no rally is set.
        manager.saveRallyId(rallyDetail?.rallyId ?: "")
    }

}
