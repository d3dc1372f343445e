package jp.co.norratro.furari.fragment.home

/**
 * Tab indices for the top screen, in display order from 0.
 */
private const val TAB_POSITION_RELEASED = 0
private const val TAB_POSITION_PARTICIPATED = 1
private const val TAB_POSITION_INTERESTED = 2
