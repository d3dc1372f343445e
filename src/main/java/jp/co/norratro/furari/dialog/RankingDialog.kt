/*
 * Shows either a ranking list or a furari point list in a dialog. onSetup reveals one header
 * chosen by type and fills the RecyclerView with an adapter built from whichever list was
 * supplied. It then wires the close button.
 */
package jp.co.norratro.furari.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.adapter.FurariPointRecyclerAdapter
import jp.co.norratro.furari.recyclerview.adapter.RankingRecyclerAdapter
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel
import jp.co.norratro.furari.recyclerview.model.RankingModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder

class RankingDialog(
        // 表示種別（"0"、"1"以外はタイトルとして表示する）
        private val type: String,

        // ランキングリスト
        private val rankingList: List<RankingModel>? = null,

        // ふらりポイントのリスト
        private val furariPointList: List<FurariPointListModel>? = null,

        // ふらりポイントのitemをクリックしたとき
        private val onClick: ((url: String) -> Unit)? = null
) : FurariDIalog(
            layoutId = R.layout.dialog_ranking,
            anim = R.style.FadeAnimation,
            navigationIconLightFlag = true,
            statusIconLightFlag = true,
            backKeyFlag = true
        ) {

    /**
     * When type is "0" the regulation block is shown, and when it is "1" the ranking_in block is
     * shown. Any other string, for example "Weekly", becomes the visible title text.
     */
    private fun isShowBoard() {
        if (type == "0") {
            requireView().findViewById<LinearLayout>(R.id.ranking_regulation).visibility = View.VISIBLE
        } else if(type == "1") {
            requireView().findViewById<LinearLayout>(R.id.ranking_in).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.ranking_title).apply {
                visibility = View.VISIBLE
                text = type
            }
        }
    }

    private fun setupIsAdapter(): RecyclerView.Adapter<ViewHolder>? {
        // rankingList takes precedence, so if both lists are given the point list is ignored. If
        // neither is given, the adapter is null and the list stays empty.
        return if (rankingList != null) {
            RankingRecyclerAdapter(type, rankingList)
        } else if(furariPointList != null) {
            FurariPointRecyclerAdapter(
                {
                    onClick?.invoke(it)
                    dismiss()
                },
                furariPointList
            )
        } else {
            null
        }
    }

    private fun setup(view: RecyclerView) {
        view.layoutManager = LinearLayoutManager(view.context)
        view.adapter = setupIsAdapter()
    }

    private fun closeButton(): View {
        return requireView().findViewById<View>(R.id.furari_ranking_button).apply {
            setSpace(this)
            setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * The header is set up first, then the list, then the close button. The View returned by
     * closeButton is not used.
     */
    override fun onSetup() {
        isShowBoard()
        val view = requireView().findViewById<RecyclerView>(R.id.ranking_list)
        setup(view)
        closeButton()
    }
}
