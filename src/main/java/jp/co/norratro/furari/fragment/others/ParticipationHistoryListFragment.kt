/*
 * Lists the user's participation history. transaction first loads the list through
 * GetParticipationHistoryRequest while the progress bar shows, so the first onViewCreated already
 * has data. After re-creation the list field starts empty again, so onViewCreated refetches it
 * before calling setupView. setupView binds the list to a vertical RecyclerView and toggles an
 * empty-state layout. Tapping an item opens that rally's stamp history as a web page.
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
import jp.co.norratro.furari.okhttp.api.GetParticipationHistoryRequest
import jp.co.norratro.furari.recyclerview.adapter.ParticipationHistoryRecyclerAdapter
import jp.co.norratro.furari.recyclerview.model.ParticipationHistoryModel
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device

class ParticipationHistoryListFragment :
    Fragment(R.layout.fragment_others_participation_history_list) {

    /**
     * Starts empty, and each successful request replaces it with the returned list.
     */
    private var participationHistoryList: List<ParticipationHistoryModel> = ArrayList()

    interface GetParticipationHistoryRequestListener {
        fun onSuccess()
    }

    /**
     * Does nothing, and starts no request, when the context is not an AppCompatActivity.
     */
    fun transaction(context: Context?): AppCompatActivity? {
        return (context as? AppCompatActivity)?.also { activity ->
            ProgressBar.show()
            // The fragment is shown only once the history has been loaded
            getParticipationHistoryRequest(activity, object : GetParticipationHistoryRequestListener{
                override fun onSuccess() {
                    // The progress bar is hidden only on success. The fragment instance must not
                    // yet be added when replace runs here.
                    ProgressBar.hidden()
                    Transaction.replace(activity.supportFragmentManager, this@ParticipationHistoryListFragment, null)
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        savedInstanceState?.also {
            getParticipationHistoryRequest(context, object : GetParticipationHistoryRequestListener{
                override fun onSuccess() {
                    setupView()
                }
            })
        } ?: setupView()
    }

    private fun setupView() {
        // Runs on the UI thread because it can be reached from the request listener as well as
        // from onViewCreated.
        activity?.runOnUiThread {
            requireView().findViewById<RecyclerView>(R.id.participation_history_list).also { l ->
                l.layoutManager = LinearLayoutManager(l.context, RecyclerView.VERTICAL, false)
                l.adapter = ParticipationHistoryRecyclerAdapter(
                    participationHistoryList,
                    object : ParticipationHistoryRecyclerAdapter.Listener {
                        override fun onClickItem(rallyId: String) {
                            // The URL is url_lead followed by url_stamp_history, formatted with
                            // the session id, the identification id and the tapped rally id, in
                            // that order.
                            Transaction.web(activity, "${getString(R.string.url_lead)}${getString(R.string.url_stamp_history, Device.sessionId, Device.identificationId, rallyId)}")
                        }
                    })
            }

            requireView().findViewById<LinearLayout>(R.id.participation_history_list_emptiness).also { l ->
                l.visibility = if(participationHistoryList.size != 0) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    /**
     * Only onSuccess is handled. The field is set before the listener runs, so setupView reads the
     * new list.
     */
    private fun getParticipationHistoryRequest(context: Context?, listener: GetParticipationHistoryRequestListener) {
        GetParticipationHistoryRequest(
            context,
            object : GetParticipationHistoryRequest.Listener{
                    override fun onSuccess(participationHistoryList: List<ParticipationHistoryModel>){
                        this@ParticipationHistoryListFragment.participationHistoryList = participationHistoryList
                        listener.onSuccess()
                    }
                }
        )
    }
}
