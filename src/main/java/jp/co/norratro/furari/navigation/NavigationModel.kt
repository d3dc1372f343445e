/*
 * Holds the selected tab index and both badge counts as strings.
 */
package jp.co.norratro.furari.navigation

class NavigationModel(
        var activateIconPosition: Int = 0,
        var availableBenefitsCount: String = "0",
        var unreadNotificationCount: String = "0"
)
