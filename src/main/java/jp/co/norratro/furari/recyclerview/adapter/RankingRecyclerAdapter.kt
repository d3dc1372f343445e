/*
 * Shows ranking rows from item_ranking, each holding a regulation view and a ranking view, of
 * which at most one is left visible. The constructor's viewType string decides which one: "0"
 * fills the regulation view, "1" fills the ranking view, and any other value leaves both hidden.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RankingItem
import jp.co.norratro.furari.customview.RankingRegulationItem
import jp.co.norratro.furari.recyclerview.model.RankingModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder

/**
 * ランキングリスト(リスト区切り)
 */
class RankingRecyclerAdapter(
    private val viewType: String,
    private val list: List<RankingModel>
) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount() = list.size

    /**
     * Every row uses the same layout whatever the viewType; which child view is shown is decided
     * at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ranking, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, posi: Int) {
        with(holder.itemView) {
            setup(this, posi)
        }
    }

    /**
     * ランキング(ランキング規定)
     */
    private fun setupRegulation(base: View, adapter: RankingRecyclerAdapter, i: Int): RankingRegulationItem {
        // The view is made visible before its setup receives the model at index i. The returned
        // view is not used by setup.
        return base.findViewById<RankingRegulationItem>(R.id.regulation).apply {
            visibility = View.VISIBLE
            setup(adapter.list[i])
        }
    }

    /**
     * ランキング(ユーザー情報)
     */
    private fun setupRanking(base: View, adapter: RankingRecyclerAdapter, i: Int): RankingItem {
        return base.findViewById<RankingItem>(R.id.ranking).apply {
            visibility = View.VISIBLE
            setup(adapter.list[i])
        }
    }

    /**
     * リスト非表示
     */
    private fun setupHidden(base: View) = base.run {
        findViewById<RankingRegulationItem>(R.id.regulation).visibility = View.GONE
        findViewById<RankingItem>(R.id.ranking).visibility = View.GONE
    }

    /**
     * セットアップ
     */
    private fun setup(base: View, posi: Int) {
        // Hiding both views first keeps the one not chosen GONE on every bind, including on
        // recycled rows.
        setupHidden(base)
        when (viewType) {
            "0" -> {
                setupRegulation(base, this, posi)
            }
            "1" -> {
                setupRanking(base, this, posi)
            }
        }
    }
}
