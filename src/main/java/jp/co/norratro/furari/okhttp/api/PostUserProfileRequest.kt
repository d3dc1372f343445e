/*
 * Saves the user's profile by copying seven fields from a UserProfileHandle into a form POST and
 * calling the Listener once the request succeeds. The handle is read only while the constructor
 * runs, so later edits to it are not sent. The response JSON is dropped.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.handle.UserProfileHandle
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/user/save_user_profile"
private const val POST_GENDER = "sex"
private const val POST_NECK_NAME = "nickname"
private const val POST_BIRTH_YEAR = "birth_year"
private const val POST_BIRTH_MONTH = "birth_month"
/**
 * Despite the constant's name, the server key for the day of birth is birth_date.
 */
private const val POST_BIRTH_DAY = "birth_date"
private const val POST_PREFECTURE_ID = "prefecture_id"
private const val POST_FLAG_NICKNAME = "nickname_hidden_flag"

/**
 * ユーザのプロフィール情報を変更する際に使用する
 */
class PostUserProfileRequest(
        context: Context?,
        private val accountManagementHandle: UserProfileHandle,
        private val listener: Listener
) {
    init {
        Request(context, API, post(), listener())
    }

    /**
     * ユーザプロフィールの POST パラメータ
     */
    private fun post() = FormBody.Builder().add(POST_GENDER, accountManagementHandle.gender)
            .add(POST_NECK_NAME, accountManagementHandle.nickName)
            .add(POST_BIRTH_YEAR, accountManagementHandle.year)
            .add(POST_BIRTH_MONTH, accountManagementHandle.month)
            .add(POST_BIRTH_DAY, accountManagementHandle.day)
            .add(POST_PREFECTURE_ID, accountManagementHandle.prefectureId)
            .add(POST_FLAG_NICKNAME, accountManagementHandle.flagNickName)
            .build()

    /**
     * 処理済みリスナ
     */
    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            listener.onSuccess()
        }
    }

    /**
     * 処理済みリスナ
     */
    interface Listener {
        fun onSuccess()
    }

}
