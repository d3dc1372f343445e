/*
 * Holds one stamp card's state in mutable fields, each defaulting to an empty string, zero, false,
 * null or an empty list.
 */
package jp.co.norratro.furari.handle

import jp.co.norratro.furari.customview.GroupBar
import jp.co.norratro.furari.recyclerview.model.CheckPointModel

/**
 * Only groupList may be null; the point values are kept as strings, not numbers.
 */
class StampCardHandle(
        var rallyId: String = "",
        var groupId: String = "",
        var groupFlag: String = "",
        var groupTagPosition: Int = 0,
        var maxPoint: String = "",
        var points: String = "",
        var pointUnit: String = "",
        var systemPointFlag: Boolean = false,
        var groupList: List<GroupBar.GroupModel>? = null,
        var checkpointList: List<CheckPointModel> = ArrayList()
)
