/*
 * Fetches a user profile and hands it to the caller as one UserProfileHandle. An empty form goes
 * to Request with the profile path. The reply adapter reads nine fields from the result object,
 * turns a gender of "0" into an empty string, and passes everything else through as text.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.handle.UserProfileHandle
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

class GetUserProfileRequest(context: Context?, private val listener: Listener) {
    interface Listener {
        fun onSuccess(accountManagementHandle: UserProfileHandle)
    }

    init {
        val post: FormBody = FormBody.Builder().build()
        val listener: Request.Listener = listener()
        Request(context, API, post, listener)
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                val result =
                    responseObject.getJSONObject(GET_RESULT)
                // Reading the value once means the comparison and the passed value come from the
                // same string. Any other gender, for example "1", is passed on unchanged.
                val gender = result.getString(GET_GENDER)
                // Arguments reach UserProfileHandle by position, and all of them are strings.
                // Reordering these calls would silently swap fields without a compile error.
                listener.onSuccess(
                    UserProfileHandle(
                        result.getString(GET_NECK_NAME),
                        // "0" means no gender was set
                        if (gender == "0") "" else gender,
                        result.getString(GET_BIRTH_YEAR),
                        result.getString(GET_BIRTH_MONTH),
                        result.getString(GET_BIRTH_DAY),
                        result.getString(GET_PREFECTURE),
                        result.getString(GET_PREFECTURE_ID),
                        result.getString(GET_FLAG_NICKNAME),
                        result.getString(GET_MAIL)
                    )
                )
            }
        }
    }
}

private const val API: String = "api/user/get_user_profile"
private const val GET_RESULT: String = "result"
private const val GET_NECK_NAME: String = "nickname"
private const val GET_GENDER: String = "sex"
private const val GET_BIRTH_YEAR: String = "birth_year"
private const val GET_BIRTH_MONTH: String = "birth_month"
private const val GET_BIRTH_DAY: String = "birth_day"
private const val GET_PREFECTURE: String = "prefecture_name"
private const val GET_PREFECTURE_ID: String = "prefecture_id"
private const val GET_FLAG_NICKNAME: String = "nickname_hidden_flag"
private const val GET_MAIL: String = "mail"
