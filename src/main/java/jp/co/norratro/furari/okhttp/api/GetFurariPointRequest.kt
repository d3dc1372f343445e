/*
 * Fetches the data for the points page from one endpoint and turns it into a single
 * FurariPointModel. Constructing the class is the whole call: init builds an empty form body and a
 * listener, then passes both to Request with the endpoint path. When the listener gets the JSON,
 * it reads the "result" object and copies its scalar fields. It then builds four lists through
 * benefitOpen, enquete, benefitGet and history, each filling FurariPointListModel rows with
 * different slots set and the rest left empty or zero. The finished model reaches the caller only
 * through the onSuccess callback given to the constructor.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel
import jp.co.norratro.furari.recyclerview.model.FurariPointModel
import okhttp3.FormBody
import org.json.JSONObject

/**
 * Endpoint path handed to Request; the GET_ constants below are the JSON keys read from its
 * response.
 */
private const val API = "api/furari_point/get_furari_point_page_data"

private const val GET_RESULT = "result"
private const val GET_POINT_NOW = "furari_point"
private const val GET_LOST = "lost_point_and_day"
private const val GET_WEB_EXPLANATION = "furari_point_how_to_get_url"
private const val GET_WEB_TERMS = "furari_point_agreement_url"
private const val GET_FLAG_LINE_FLAG = "line_auth_flag"
private const val GET_FLAG_LINE_MESSAGE = "line_auth_message"

private const val GET_LIST_BENEFIT_OPEN = "benefits"
private const val GET_LIST_ENQUETE = "enquetes"
private const val GET_LIST_BENEFIT_GET = "users_benefits"
private const val GET_LIST_HISTORY = "point_history"

private const val GET_ID_BENEFIT = "benefit_id"
private const val GET_ID_BENEFIT_USER = "users_benefit_id"
private const val GET_ID_ENQUETE = "enquete_id"
private const val GET_ID_RALLY = "rally_id"

private const val GET_POINT = "point"
private const val GET_NEED = "need_point"
private const val GET_NAME_RALLY = "rally_name"

private const val GET_TYPE_ENQUETE = "enquete_type"
private const val GET_TYPE_BUTTON = "grayscale_flag"

private const val GET_TEXT_BUTTON = "button_text"

private const val GET_URL = "form_url"
private const val GET_URL_ENQUETE = "enquete_url"
private const val GET_IMAGE_BENEFIT = "benefit_image"

private const val GET_DAY_DED = "validity_period"
private const val GET_DATE = "date"

private const val GET_TITLE = "title"
private const val GET_BODY = "description"

internal class GetFurariPointRequest(
    private val onSuccess: (FurariPointModel) -> Unit,
    context: Context?
) {

    init {
        val body = post()
        val listener = listener()
        Request(context, API, body, listener)
    }

    private fun post(): FormBody {
        // The endpoint is sent no parameters, so the form body is empty.
        return FormBody.Builder().build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(jsonObject: JSONObject) {
                // Every read below uses getJSONObject, getJSONArray or getString. These throw
                // JSONException when a key is missing, so one absent field stops the whole parse
                // and the onSuccess callback is never called.
                val result = jsonObject.getJSONObject(GET_RESULT)
                println(jsonObject.toString(4))

                // Arguments are positional, so their order must match the FurariPointModel
                // constructor; the third slot is always empty here.
                val list: FurariPointModel =
                    FurariPointModel(
                        result.getString(GET_POINT_NOW),
                        result.getString(GET_LOST),
                        "",
                        result.getString(GET_WEB_EXPLANATION),
                        result.getString(GET_WEB_TERMS),
                        isFlagLine(result, GET_FLAG_LINE_FLAG),
                        result.getString(GET_FLAG_LINE_MESSAGE),
                        benefitOpen(result, GET_LIST_BENEFIT_OPEN),
                        enquete(result, GET_LIST_ENQUETE),
                        benefitGet(result, GET_LIST_BENEFIT_GET),
                        history(result, GET_LIST_HISTORY)
                    )
                onSuccess(list)
            }
        }
    }

    /**
     * Builds one row per element of the named array, in server order; an empty array gives an
     * empty list. Only 13 arguments are passed here, against 16 in the other builders, so the
     * slots after the form URL take whatever the constructor supplies for them.
     */
    private fun benefitOpen(
        jsonObject: JSONObject,
        key: String
    ): MutableList<FurariPointListModel> {
        val array = jsonObject.getJSONArray(key)
        val list: MutableList<FurariPointListModel> = mutableListOf()
        val arrayLength = array.length()
        for (arrayIndex in 0 until arrayLength) {
            val arrayJson = array.getJSONObject(arrayIndex)
            list.add(
                FurariPointListModel(
                    "",
                    arrayJson.getString(GET_ID_BENEFIT),
                    "",
                    0,
                    "",
                    arrayJson.getString(GET_POINT),
                    arrayJson.getString(GET_NEED),
                    arrayJson.getString(GET_IMAGE_BENEFIT),
                    arrayJson.getString(GET_TITLE),
                    arrayJson.getString(GET_BODY),
                    arrayJson.getString(GET_TEXT_BUTTON),
                    arrayJson.getString(GET_TYPE_BUTTON),
                    arrayJson.getString(GET_URL)
                )
            )
        }
        return list
    }

    /**
     * Maps each enquete to a row carrying the rally id, enquete id, enquete type, rally name,
     * enquete URL and validity period; the integer slot is fixed at 0, as in benefitOpen.
     */
    private fun enquete(
        jsonObject: JSONObject,
        key: String
    ): MutableList<FurariPointListModel> {
        val array = jsonObject.getJSONArray(key)
        val list: MutableList<FurariPointListModel> = mutableListOf()
        val arrayLength = array.length()
        for (arrayIndex in 0 until arrayLength) {
            val arrayJson = array.getJSONObject(arrayIndex)
            list.add(
                FurariPointListModel(
                    arrayJson.getString(GET_ID_RALLY),
                    "",
                    arrayJson.getString(GET_ID_ENQUETE),
                    0,
                    arrayJson.getString(GET_TYPE_ENQUETE),
                    "",
                    "",
                    "",
                    "",
                    arrayJson.getString(GET_NAME_RALLY),
                    "",
                    "",
                    arrayJson.getString(GET_URL_ENQUETE),
                    "",
                    "",
                    arrayJson.getString(GET_DAY_DED)
                )
            )
        }
        return list
    }

    /**
     * Maps each benefit the user already holds. The integer slot is 2, and each row carries the
     * user-benefit id, title, form URL and validity period, the same shape
     * GetFurariPointgiftRequest builds from the same keys.
     */
    private fun benefitGet(
        jsonObject: JSONObject,
        key: String
    ): MutableList<FurariPointListModel> {
        val array = jsonObject.getJSONArray(key)
        val list: MutableList<FurariPointListModel> = mutableListOf()
        val arrayLength = array.length()
        for (arrayIndex in 0 until arrayLength) {
            val arrayJson = array.getJSONObject(arrayIndex)
            list.add(
                FurariPointListModel(
                    "",
                    arrayJson.getString(GET_ID_BENEFIT_USER),
                    "",
                    2,
                    "",
                    "",
                    "",
                    "",
                    "",
                    arrayJson.getString(GET_TITLE),
                    "",
                    "",
                    arrayJson.getString(GET_URL),
                    "",
                    "",
                    arrayJson.getString(GET_DAY_DED)
                )
            )
        }
        return list
    }

    /**
     * Maps point history entries, filling only description, point and date. The integer slot gets
     * a color resource that isBackColor picks from the row's index.
     */
    private fun history(
        jsonObject: JSONObject,
        key: String
    ): MutableList<FurariPointListModel> {
        val array = jsonObject.getJSONArray(key)
        val list: MutableList<FurariPointListModel> = mutableListOf()
        val arrayLength = array.length()
        for (arrayIndex in 0 until arrayLength) {
            val arrayJson = array.getJSONObject(arrayIndex)
            list.add(
                FurariPointListModel(
                    "",
                    "",
                    "",
                    isBackColor(arrayIndex),
                    "",
                    "",
                    "",
                    "",
                    "",
                    arrayJson.getString(GET_BODY),
                    "",
                    "",
                    "",
                    "",
                    arrayJson.getString(GET_POINT),
                    arrayJson.getString(GET_DATE)
                )
            )
        }
        return list
    }

    /**
     * Alternates two color resources by position: index 0 gives color20, 1 gives color21 and 2
     * gives color20 again, so neighbouring rows differ.
     */
    private fun isBackColor(posi: Int): Int {
        return if (posi % 2 == 0) {
            R.color.color20
        } else {
            R.color.color21
        }
    }

    private fun isFlagLine(
        jsonObject: JSONObject,
        key: String
    ): Boolean {
        // Compares the raw string, so "0" and "2" give true and any other value, such as "1",
        // gives false. getString is called twice, but both calls read the same key.
        return (jsonObject.getString(key) == "0" || jsonObject.getString(key) == "2")
    }

}
