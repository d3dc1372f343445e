/*
 * Dp sizes that GroupBar uses for tab margins and tab height.
 */
package jp.co.norratro.furari.customview

internal const val MARGINS_MINI_VALUE = 4//dp
internal const val MARGINS_MAX_VALUE = 8//dp
internal const val TAG_HEIGHT = 32//dp
