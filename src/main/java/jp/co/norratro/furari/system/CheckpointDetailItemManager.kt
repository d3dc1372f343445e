package jp.co.norratro.furari.system

/**
 * Stamp methods are string codes, not integers, so a match needs the exact text "1" to "5".
 */
private const val GET_STAMP_BUTTON_DIGITAL_STAMP = "1"

private const val GET_STAMP_BUTTON_QR = "2"

private const val GET_STAMP_BUTTON_GPS = "3"

private const val GET_STAMP_BUTTON_KEYWORD = "4"

/**
 * Code 5 combines keyword and GPS as a single value.
 */
private const val GET_STAMP_BUTTON_KEYWORD_AND_GPS = "5"
