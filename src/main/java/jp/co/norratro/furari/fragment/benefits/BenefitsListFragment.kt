/*
 * Shows the list of selectable benefits. transaction fetches the list first and only then puts
 * this fragment on screen, so the first view is built from data already held in possibleList. When
 * the view is built again after a pause or from a saved state, the list is fetched again before
 * setupView draws it. Each request writes its result into possibleList and then calls a
 * ListRequestListener. setupView always reads that field on the UI thread.
 */
package jp.co.norratro.furari.fragment.benefits

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.MapButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.ReadButton
import jp.co.norratro.furari.customview.ShareButton
import jp.co.norratro.furari.okhttp.api.GetBenefitsListRequest
import jp.co.norratro.furari.recyclerview.adapter.BenefitsRecyclerAdapter
import jp.co.norratro.furari.recyclerview.model.BenefitsModel
import jp.co.norratro.furari.system.Transaction

/**
 *   選べる特典リストフラグメント
 */
class BenefitsListFragment : Fragment(R.layout.fragment_list) {

    /**
     * Holds the last list received from GetBenefitsListRequest. It is empty until the first
     * response, and an empty list shows the emptiness layout instead of rows.
     */
    private var possibleList: List<BenefitsModel>   = ArrayList()
    /**
     * Set in onPause and cleared only after a refetch succeeds. Example: opening a detail pauses
     * this fragment. Coming back rebuilds the view with savedState null but pauseFlag true, so the
     * list is fetched again rather than drawn from the old field.
     */
    private var pauseFlag                           = false

    /**
     *   選べる特典リストフラグメント表示
     *   context         選べる特典アクティビティ
     */
    fun transaction(context: Context?) = (context as? AppCompatActivity)?.apply {
        ProgressBar.show()
        getBenefitsListRequest(
            this,
            object : ListRequestListener {
                override fun onSuccess() {
                    ProgressBar.hidden()
                    // Runs only after the list has arrived, so the fragment is shown with data. It
                    // passes benefit_list, the same name that MyNumberCardFragment pops back to.
                    Transaction.resetReplace(this@BenefitsListFragment, this@apply.supportFragmentManager, "benefit_list")
                }
            }
        )
    }

    /**
     *   View生成後
     *   view            View
     *   savedState      Data
     */
    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)
        if (null == savedState && pauseFlag == false) {
            setupView()
        } else {
            // Covers both a recreation from a saved state and a return after a pause. No progress
            // bar is shown here, unlike in transaction.
            getBenefitsListRequest(context, object : ListRequestListener {
                override fun onSuccess() {
                    pauseFlag = false
                    setupView()
                }
            })
        }
    }

    /**
     *   View設定
     */
    private fun setupView() {
        activity?.runOnUiThread {
            // The request callback can arrive after the view is gone. Without this check,
            // requireView would throw.
            if (view == null) return@runOnUiThread
            MapButton.hidden()
            QrScanButton.hidden()
            ShareButton.hidden()
            ReadButton.hidden()
            requireView().findViewById<LinearLayout>(R.id.emptiness_benefits_layout).visibility =
                if (possibleList.size == 0) View.VISIBLE
                else View.GONE
            requireView().findViewById<RecyclerView>(R.id.list).apply {
                layoutManager   = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // The adapter gets its own mutable copy, so changes inside it do not touch
                // possibleList.
                adapter         = BenefitsRecyclerAdapter(possibleList.toMutableList(), object : BenefitsRecyclerAdapter.Listener {
                    override fun onClickItem(benefitsRallyId: String, benefitsUserId: String) {
                        BenefitsDetailFragment().transaction(context, benefitsRallyId, benefitsUserId)
                    }
                })
            }
        }
    }

    /**
     *   選べる特典取得通信
     *   context         選べる特典アクティビティ
     *   listener        選べる特典リストリクエストリスナー
     */
    private fun getBenefitsListRequest(context: Context?, listener: ListRequestListener) {
        GetBenefitsListRequest(context, object : GetBenefitsListRequest.Listener {
            override fun onSuccess(possibleList: List<BenefitsModel>) {
                this@BenefitsListFragment.possibleList = possibleList
                listener.onSuccess()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        pauseFlag = true
    }

    /**
     *   選べる特典リストリクエストリスナー
     */
    interface ListRequestListener {
        fun onSuccess()
    }
}
