/*
 * Shows the user's push notification settings in a list and sends each on/off change to the
 * server. The list is fetched through getPushNotificationSettingListRequest, stored in a field,
 * and only then read by setupView, so a fetch must finish before the view is built. transaction()
 * does that fetch before showing the fragment. When the fragment is restored, onViewCreated
 * fetches again before it builds the list.
 */
package jp.co.norratro.furari.fragment.others

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.okhttp.api.GetPushNotificationSettingListRequest
import jp.co.norratro.furari.okhttp.api.PostPushNotificationSettingRequest
import jp.co.norratro.furari.recyclerview.adapter.PushNotificaitonSettingRecyclerAdapter
import jp.co.norratro.furari.recyclerview.model.PushNotificaitonSettingModel
import jp.co.norratro.furari.system.Transaction

class PushuNotificationSettingFragment : Fragment(R.layout.fragment_others_push_notification_setting_list) {

    /** - Members - */
    private var pushNotificaitonSettingList: List<PushNotificaitonSettingModel> = ArrayList()

    // Loads the settings list first, then shows this fragment
    fun transaction(context: Context?): AppCompatActivity? {
        // A context that is not an AppCompatActivity gives null here, so nothing is fetched or
        // shown.
        return (context as? AppCompatActivity)?.apply {
            ProgressBar.show()
            getPushNotificationSettingListRequest(this, object : GetParticipationHistoryRequestListener {
                override fun onSuccess() {
                    ProgressBar.hidden()

                    // The fragment is shown only once the list is stored, so a first onViewCreated
                    // can build the list without fetching.
                    Transaction.replace(supportFragmentManager, this@PushuNotificationSettingFragment, null)
                }
            })
        }
    }

    /** - Overrides - */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without saved state, transaction() has already filled the list. After a restore the
        // field is back to its empty start, so it is fetched again first.
        if (savedInstanceState == null) {
            setupView()
        } else {
            getPushNotificationSettingListRequest(context, object : GetParticipationHistoryRequestListener {
                override fun onSuccess() {
                    setupView()
                }
            })
        }
    }

    /** - Privates - */
    private fun setupView() {
        // Views are touched on the UI thread whichever thread calls setupView, including the
        // request callbacks.
        activity?.runOnUiThread {
            view!!.findViewById<RecyclerView>(R.id.push_notification_setting_list).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // The adapter gets its own mutable copy, so changes made through it leave the
                // stored list as it was.
                adapter = PushNotificaitonSettingRecyclerAdapter(pushNotificaitonSettingList.toMutableList(), object : PushNotificaitonSettingRecyclerAdapter.Listener {
                    override fun onClickToggle(rallyId: String, pushNotificationFlag: String) {
                        // プッシュ通知のON/OFF
                        ProgressBar.show()
                        // Each toggle sends one request with the id and flag from the adapter; the
                        // stored list is not changed here.
                        PostPushNotificationSettingRequest(context, rallyId, pushNotificationFlag, object : PostPushNotificationSettingRequest.Listener{
                            override fun onSuccess() {
                                ProgressBar.hidden()
                            }
                        })
                    }
                })
            }

            view!!.findViewById<LinearLayout>(R.id.push_notification_setting_emptiness).apply {
                // Example: 0 settings makes the empty layout VISIBLE, and 3 settings make it
                // INVISIBLE, so it still takes up its space.
                visibility = if (pushNotificaitonSettingList.size != 0) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    private fun getPushNotificationSettingListRequest(context: Context?, listener: GetParticipationHistoryRequestListener) {
        GetPushNotificationSettingListRequest(context, object : GetPushNotificationSettingListRequest.Listener {
            override fun onSuccess(pushNotificaitonSettingList: List<PushNotificaitonSettingModel>) {
                // The result is stored before the listener runs, so the listener's setupView reads
                // the new list.
                this@PushuNotificationSettingFragment.pushNotificaitonSettingList = pushNotificaitonSettingList
                listener.onSuccess()
            }
        })
    }

    /**
     * The callback carries no data; callers read the result from the fragment's field.
     */
    interface GetParticipationHistoryRequestListener {
        fun onSuccess()
    }
}
