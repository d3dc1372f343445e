@file:JvmName("StampCardRecyclerViewKt")

package jp.co.norratro.furari.recyclerview

/** LayoutManager用のspan */
private val SPAN_COUNT = 3
/** スタンプカードのSpanSize */
private val SPAN_SIZE_LAYOUT_STAMP_CARD = 1
/** 3列のスタンプのSpanSize */
private val SPAN_SIZE_LAYOUT_STAMP_COUNT = 3
