/*
 * Mutable holder for one benefit entry. Every field has a default of an empty string, false or
 * null, so an instance can be created empty and filled in field by field.
 */
package jp.co.norratro.furari.recyclerview.model

/**
 * Nests instances of its own type through inPossibleList, which stays null until assigned. Most
 * flags and counts are kept as text and are not parsed here.
 */
class BenefitsModel(
    var rallyId: String = "",
    var benefitsRallyId: String = "",
    var benefitsUserId: String = "",
    var inPossibleItemVisibleFlag: Boolean = false,
    var usedFlag: String = "",
    var limitFlag: String = "",
    var loopCount: String = "",
    var allRallyBenefitsCount: String = "",
    var possibleCount: String = "",
    var rallyName: String = "",
    var benefitsName: String = "",
    var period: String = "",
    var usedBenefitTime: String = "",
    var imageUrl: String = "",
    var imageTimeStamp: String = "",
    var raffleFlag: String = "",
    var label: String = "",
    var inPossibleList: List<BenefitsModel>? = null
)
