package jp.co.norratro.furari.fragment.home

/**
 * Button state codes are strings because they are compared with string values. Codes are not
 * consecutive, with 50, 99 and 100 set apart from 0 to 2.
 */
private const val STAMP_CARD_BUTTON_PLAN = "0"
private const val STAMP_CARD_BUTTON_NO_PREREQUISITES = "1"
private const val STAMP_CARD_BUTTON_PREREQUISITES = "2"
private const val STAMP_CARD_BUTTON_PARTICIPATED = "50"
private const val STAMP_CARD_BUTTON_CANNOT_PARTICIPATE = "99"
private const val STAMP_CARD_BUTTON_END = "100"
