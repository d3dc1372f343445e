/*
 * Holds one rally entry as a mutable class whose properties all have defaults, so an instance can
 * be created empty and filled in later.
 */
package jp.co.norratro.furari.recyclerview.model

/**
 * Counts, dates and image timestamps are stored as strings, so any parsing happens outside this
 * class; masterPopup stays null unless it is set.
 */
class RallyModel(
    var badgeType: String = "",
    var groupFlag: String = "",
    var cardType: String = "",
    var rallyId: String = "",
    var rallyListImage: String = "",
    var rallyListImageTimeStamp: String = "",
    var mainImage: String = "",
    var mainImageTimeStamp: String = "",
    var rallyName: String = "",
    var checkPointCount: String = "",
    var inprintCount: String = "",
    var inprintCountUnit: String = "",
    var rallyArea: String = "",
    var rallyPeriod: String = "",
    var participateDate: String = "",
    var masterRallyFlag: Boolean = false,
    var masterPopup: NotificationModel? = null,
    var pointSystemFlag: Boolean = false
)
