/*
 * Posts the user's benefit id, and the selected prize id when one is given, to the execute_raffle
 * endpoint. It then passes result_flag and popup_message from the result object to onResponse, in
 * that order. The form is built the same way as for the confirm call, and creating the object
 * issues the request.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/raffle/execute_raffle"

private const val POST_BENEFITS_USER_ID = "users_benefit_id"   // 利用者の特典ID
private const val POST_RAFFLE_ID = "selected_prize_id"         // 選択した抽選の景品ID
private const val GET_RESULT = "result"
private const val GET_FLAG = "result_flag"
private const val GET_MESSAGE = "popup_message"

class GetRaffleResultRequest(
    private val onResponse: (String, String) -> Unit,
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
                    val flag = result.getString(GET_FLAG)
                    val message = result.getString(GET_MESSAGE)
                    // The flag is handed over as the raw string, and reading its meaning is left
                    // to onResponse.
                    onResponse.invoke(flag, message)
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
            // As in the confirm call, an empty raffleId omits selected_prize_id from the form.
            if (raffleId.isNotEmpty() ) {
                this.add(POST_RAFFLE_ID, raffleId)
            }
        }.build()
    }

}
