/*
 * Holds a read-only feature list and a replaceable rally list.
 */
package jp.co.norratro.furari.handle

import jp.co.norratro.furari.recyclerview.model.RallyModel

class TopHandle(
    val featureList: List<String> = ArrayList(),
    var rallyList: List<RallyModel> = ArrayList()
)
