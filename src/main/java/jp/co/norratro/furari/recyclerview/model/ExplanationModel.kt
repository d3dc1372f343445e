/*
 * Mutable holder for an explanation item's title, body and media parts.
 */
package jp.co.norratro.furari.recyclerview.model

/**
 * Each Pair or Triple puts a Boolean first, which defaults to false, followed by empty strings.
 */
class ExplanationModel(
    var button: Pair<Boolean, String> = Pair(false, ""),
    var image: Triple<Boolean, String, String> = Triple(false, "", ""),
    var video: Triple<Boolean, String, String> = Triple(false, "", ""),
    var music: Triple<Boolean, String, String> = Triple(false, "", ""),
    var title: String = "",
    var body: String = ""
)
