/*
 * Posts the user's benefit id, and the selected prize id when one is given, to the confirm_raffle
 * endpoint. It then passes the popup_message string from the result object to onResponse. Creating
 * the object issues the request.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/raffle/confirm_raffle"

private const val POST_BENEFITS_USER_ID = "users_benefit_id"   // 利用者の特典ID
private const val POST_RAFFLE_ID = "selected_prize_id"         // 選択した抽選の景品ID
private const val GET_RESULT = "result"
private const val GET_MESSAGE = "popup_message"

class GetRaffleDialogMessageRequest(
    private val onResponse: (String) -> Unit,
    private val userBenefitId: String,    // 利用者の特典ID
    private val raffleId: String,         // 選択した抽選の景品ID
    val context: Context?
) {

    init {
        Request(
            context = context,
            url = API,
            post = post(),
            listener = object : Request.Listener {
                override fun onSuccess(responseObject: JSONObject) {
                    val result = responseObject.getJSONObject(GET_RESULT)
                    // Only popup_message is read from the result, and getString throws if result
                    // lacks it.
                    val message = result.getString(GET_MESSAGE)
                    onResponse.invoke(message)
                }
            }
        )
    }

    /**
     * 機能：送信するフォームデータを作成（景品IDは指定時のみ）
     **/
    private fun post(): FormBody {
        return FormBody.Builder().apply {
            this.add(POST_BENEFITS_USER_ID, userBenefitId)
            // An empty raffleId leaves selected_prize_id out of the form entirely, rather than
            // sending an empty value.
            if (raffleId.isNotEmpty() ) {
                this.add(POST_RAFFLE_ID, raffleId)
            }
        }.build()
    }

}
