package jp.co.norratro.furari.fragment.benefits

/**
 * These values must match the same-named codes in BenefitsDetailFragment; both files keep their
 * own private copy.
 */
private const val BUTTON_TYPE_MY_NUMBER_AFTER         = "17"
private const val BUTTON_TYPE_RAFFLE_MY_NUMBER_AFTER  = "22"
/**
 * Here BUTTON_TYPE_USE_RAFFLE is "21", while BenefitsDetailFragment uses "13" for that name; "21"
 * is RAFFLE_MY_NUMBER_BEFORE there.
 */
private const val BUTTON_TYPE_USE_RAFFLE              = "21"
