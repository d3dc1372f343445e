package jp.co.norratro.furari.fragment.benefits

/**
 * Button types are compared as strings, not numbers, so a value must match exactly, e.g. "09" is
 * not BUTTON_TYPE_RAFFLE.
 */
private const val BUTTON_TYPE_NOT_ACQUIRED             = "0"
private const val BUTTON_TYPE_RAFFLE_USED              = "10"
private const val BUTTON_TYPE_USE                       = "1"
private const val BUTTON_TYPE_USED                      = "2"
private const val BUTTON_TYPE_DIGITAL_INCENTIVE         = "3"
private const val BUTTON_TYPE_APPLICATION_FORM          = "4"
private const val BUTTON_TYPE_USED_FORM                 = "5"
private const val BUTTON_TYPE_FORM                      = "6"
private const val BUTTON_TYPE_UNDER_RESTRICTION         = "7"
private const val BUTTON_TYPE_PHOTOFRAME                = "8"
private const val BUTTON_TYPE_RAFFLE                    = "9"
/**
 * The codes are not listed in numeric order: "12" is placed before "11", so check each value
 * rather than relying on the order of lines.
 */
private const val BUTTON_TYPE_RAFFLE_QUESTIONNAIRE      = "12"
private const val BUTTON_TYPE_RAFFLE_FORM               = "11"
private const val BUTTON_TYPE_USE_RAFFLE                = "13"
private const val BUTTON_TYPE_USED_PRIZE_RAFFLE         = "14"
private const val BUTTON_TYPE_USED_FORM_RAFFLE          = "15"
private const val BUTTON_TYPE_MY_NUMBER_BEFORE          = "16"
private const val BUTTON_TYPE_MY_NUMBER_AFTER           = "17"
private const val BUTTON_TYPE_RAFFLE_DIGITAL_INCENTIVE  = "18"
private const val BUTTON_TYPE_RAFFLE_UNDER_RESTRICTION  = "19"
private const val BUTTON_TYPE_RAFFLE_PHOTOFRAME         = "20"
private const val BUTTON_TYPE_RAFFLE_MY_NUMBER_BEFORE   = "21"
private const val BUTTON_TYPE_RAFFLE_MY_NUMBER_AFTER    = "22"
/**
 * Every code from "0" to "23" is declared here except "24"; each value is used once.
 */
private const val BUTTON_TYPE_TRANSITION_ID             = "23"
