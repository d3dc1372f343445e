/*
 * Mutable holder for one point-list row. It groups identifiers, point figures, display text and
 * link targets, all defaulting to empty or zero.
 */
package jp.co.norratro.furari.recyclerview.model

/**
 * Only typeButton is an Int, and it defaults to 0. Every other field, point amounts included, is a
 * String defaulting to empty text.
 */
class FurariPointListModel(
    var idRally: String = "",
    var idBenefit: String = "",
    var idEnquete: String = "",
    var typeButton: Int = 0,
    var typeEnquete: String = "",

    var pointNow: String = "",
    var pointNeed: String = "",
    var image: String = "",
    var name: String = "",
    var body: String = "",
    var buttonText: String = "",
    var buttonType: String = "",
    var url: String = "",
    var type: String = "",
    var point: String = "",
    var day: String = "",
    var urlGet: String = "",
    var urlTerms: String = "",
    var urlStatu: String = ""
)
