package jp.co.norratro.furari

/** スプラッシュ画像を消すまでの時間 */
internal const val DISPLAY_TIME_SPLASH_IMAGE = 750L
