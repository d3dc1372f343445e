/*
 * Fetches the data for one benefit and returns it as a PointGateModel through a callback. init
 * posts a form holding the benefit id. The anonymous listener reads the response's result object
 * and invokes onRespons with the built model.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.PointGateModel
import okhttp3.FormBody
import org.json.JSONObject

/**
 * Construction triggers the call in init, and the lambda is the only path by which the result
 * reaches the caller.
 */
class GetPgDataRequest(
        private val onRespons: (PointGateModel)->Unit,
        private val benefitId: String, context: Context?) {

    init {
        val post = post()
        Request(context, API, post, listener())
    }

    /**
     * The single field users_benefit_id carries benefitId exactly as given, including an empty
     * string.
     */
    private fun post() = FormBody.Builder()
            .add(BENEFIT_ID, benefitId)
            .build()

    private fun listener() =
            object : Request.Listener {
                override fun onSuccess(responseObject: JSONObject) {
                    val result = responseObject.getJSONObject(GET_RESULT)
                    // Writes the result object to standard output, indented four spaces per
                    // nesting level.
                    println(result.toString(4))
                    // The eight fields are passed positionally in the order url, sfn, ric, ked,
                    // epr, itv, hav, spm; any missing key makes getString throw before onRespons
                    // runs.
                    onRespons(
                            PointGateModel(
                                    result.getString(GET_URL),
                                    result.getString(GET_SFN),
                                    result.getString(GET_RIC),
                                    result.getString(GET_KED),
                                    result.getString(GET_EPR),
                                    result.getString(GET_ITV),
                                    result.getString(GET_HAV),
                                    result.getString(GET_SPM)))
                }
            }
}

private const val API = "api/mynumber/get_pg_data"
private const val BENEFIT_ID = "users_benefit_id"
// 返り値
private const val GET_RESULT = "result"
private const val GET_URL = "url"
private const val GET_SFN = "sfn"
private const val GET_RIC = "ric"
private const val GET_KED = "ked"
private const val GET_EPR = "epr"
private const val GET_ITV = "itv"
private const val GET_HAV = "hav"
private const val GET_SPM = "spm"
