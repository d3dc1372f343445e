/*
 * Holds user profile values as mutable strings, each defaulting to empty.
 */
package jp.co.norratro.furari.handle

/**
 * Year, month and day are kept as separate strings.
 */
class UserProfileHandle(
        var nickName: String = "",
        var gender: String = "",
        var year: String = "",
        var month: String = "",
        var day: String = "",
        var prefecture: String = "",
        var prefectureId: String = "",
        var flagNickName: String = "",
        var mail: String = ""
)
