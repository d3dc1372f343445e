/*
 * Fetches the detail of one user benefit from the server and turns the JSON reply into a
 * BenefitsDetailHandle for the caller. Constructing GetBenefitsDetailRequest starts the call at
 * once: init hands Request the endpoint path, a form body holding the two ids, and an inner
 * Request.Listener. On success that inner listener reads the "result" object and builds the two
 * raffle lists through raffleList and its add helpers. It then waits on Glide for the photo frame
 * bitmap and passes everything to the caller's Listener. The string keys are file-private
 * constants at the end.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import jp.co.norratro.furari.handle.BenefitsDetailHandle
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.RaffleModel
import jp.co.norratro.furari.system.ImageManager
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state beyond its constructor values; a new instance is needed for each request.
 */
class GetBenefitsDetailRequest(
        private val context: Context?,
    private val rallyBenefitsId: String,
        private val userBenefitsId: String,
        private val listener: Listener) {

    /**
     * Only success is declared here; any failure reporting is left to Request.
     */
    interface Listener {
        fun onSuccess(benefitsDetailHandle: BenefitsDetailHandle)
    }

    /**
     * Runs during construction, after the primary-constructor properties are set, so post() and
     * listener() can already read the ids, context and caller listener.
     */
    init {
        Request(context,
                API,
                post(),
                listener()
        )
    }

    /**
     * Sends both ids as form fields; the server echoes the same key names back in its result.
     */
    private fun post(): FormBody {
        return FormBody.Builder()
                .add(POST_BENEFITS_RALLY_ID, rallyBenefitsId)
                .add(POST_BENEFITS_USER_ID, userBenefitsId)
                .build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                // Both lists start empty, so a reply whose "raffles" is missing or null still
                // yields empty lists rather than nulls.
                var raffleSelectList: List<RaffleModel> = ArrayList()
                var rafflePrizesList: List<RaffleModel> = ArrayList()
                // With org.json this throws JSONException when "result" is absent or is not an
                // object.
                val result = responseObject.getJSONObject(GET_RESULT)
                // Prints the whole result with an indent of 4 to standard output.
                println(result.toString(4))
                // These defaults, "" and "0", reach the handle only when no raffles object is
                // present.
                var raffleFormat = ""
                var rafflePrizeHidden = "0"

                // isNull is true both for an absent key and for an explicit JSON null.
                if (!result.isNull(GET_BENEFITS_RAFFLES)) {
                    val raffleObject = result.getJSONObject(GET_BENEFITS_RAFFLES)
                    // The select list is built with select = true, giving id and name only; prizes
                    // use false and also carry a description and an image pair.
                    raffleSelectList = raffleList(raffleObject.getJSONArray(GET_BENEFITS_RAFFLE_SELECT_LIST), true)
                    rafflePrizesList = raffleList(raffleObject.getJSONArray(GET_BENEFITS_RAFFLE_PRIZES), false)
                    raffleFormat = raffleObject.getString(GET_BENEFITS_RAFFLE_FORMAT)
                    rafflePrizeHidden = raffleObject.getString(GET_BENEFITS_RAFFLE_SHOW_LIST_FLAG)
                }

                // When context is null, the handle is not built and the caller's listener is never
                // called.
                if (context != null) {
                    // Arguments are positional and must keep BenefitsDetailHandle's constructor
                    // order. Each getString throws if its key is absent and turns numbers or
                    // booleans into strings. The photo frame bitmap is loaded before onSuccess is
                    // invoked.
                    listener.onSuccess(
                            BenefitsDetailHandle(
                                    result.getString(GET_RALLY_ID),
                                    result.getString(GET_BENEFITS_IMAGE),
                                    result.getString(GET_RALLY_NAME),
                                    result.getString(GET_BENEFITS_NAME),
                                    result.getString(GET_BENEFITS_RAFFLE_TITLE),
                                    result.getString(GET_BENEFITS_DESCRIPTION),
                                    result.getString(GET_BENEFITS_PLACE),
                                    result.getString(GET_BENEFITS_USER_ID),
                                    result.getString(GET_BENEFITS_PERIOD),
                                    result.getString(GET_BENEFITS_CONDITIONS),
                                    result.getString(GET_BENEFITS_USED_FLAG),
                                    result.getString(GET_BENEFITS_TYPE),
                                    result.getString(GET_BENEFITS_ENQUETE_ID),
                                    result.getString(GET_BENEFITS_ANSWERED_FLAG),
                                    result.getString(GET_BENEFITS_CHECK_POINT_USE_FLAG),
                                    result.getString(GET_BENEFITS_QR_FLAG),
                                    result.getString(GET_BENEFITS_DEGITAL_URL),
                                    result.getString(GET_BENEFITS_FORM_URL),
                                    result.getString(GET_BENEFITS_FORM_APPLICATION_URL),
                                    result.getString(GET_RALLY_BENEFITS_ID),
                                    result.getString(GET_BENEFITS_IMAGE_TIME),
                                    result.getString(GET_BENEFITS_USED_TIME),
                                    result.getString(GET_BENEFITS_USED_CHECK_POINT_NAME),
                                    result.getString(GET_BENEFITS_LOTTERY),
                                    result.getString(GET_BENEFITS_BUTTON_TYPE),
                                    result.getString(GET_BENEFITS_BUTTON_TEXT),
                                    raffleFormat,
                                    getPhotoframeImage(
                                            result.getString(GET_BENEFITS_PHOTOFRAME_URL),
                                            result.getString(GET_BENEFITS_PHOTOFRAME_URL_TIME)),
                                    result.getString(GET_BENEFITS_MY_NUMBER_TERMS),
                                    result.getString(GET_BENEFITS_MY_MUNBER_URL),
                                    rafflePrizeHidden,
                                    result.getString(GET_BENEFITS_RAFFLE_FLAG),
                                    Triple(result.getString(GET_BENEFIT_RAFFLE_IMAGE),
                                            result.getString(GET_BENEFIT_RAFFLE_IMAGE_URL),
                                            result.getString(GET_BENEFIT_RAFFLE_IMAGE_TIME)),
                                    raffleSelectList,
                                    rafflePrizesList,
                                    result.getString(GET_TRANSITION_ID)
                            )
                    )
                }
            }
        }
    }

    /**
     * Returns null when the URL is empty, when context is null, or when loading throws. Otherwise
     * it returns the decoded bitmap of whatever ImageManager.get gives Glide for this URL and
     * time.
     */
    private fun getPhotoframeImage(imageUrl: String, imageTime: String): Bitmap? {
        return try {
            var bitmap: Bitmap? = null
            // An empty URL skips Glide entirely; for example, photoframe_image "" gives a null
            // bitmap in the handle.
            if (imageUrl != "") {
                if (context != null) {
                    // submit().get() blocks the calling thread until Glide finishes decoding, or
                    // until it throws.
                    bitmap = Glide.with(context)
                            .asBitmap()
                            .load(ImageManager.get(context, imageUrl, imageTime))
                            .submit()
                            .get()
                }
            }
            bitmap
        } catch (e: Exception) {
            // Any exception, including a failed or interrupted load, becomes null, so the detail
            // callback still goes ahead without the frame image.
            null
        }
    }

    /**
     * Keeps the server's array order. An empty array returns an empty list, and an element that is
     * not an object makes getJSONObject throw.
     */
    private fun raffleList(array: JSONArray, select: Boolean): List<RaffleModel> {
        val rafflesList = mutableListOf<RaffleModel>()
        val arrayCount = array.length()

        for (count in 0 until arrayCount) {
            val json = array.getJSONObject(count)
            if (select) {
                addTypePull(rafflesList, json)
            } else {
                addTypeRaffle(rafflesList, json)
            }
        }
        return rafflesList
    }

    /**
     * Builds the two-field RaffleModel used for the select list. The Boolean from add is ignored
     * by raffleList.
     */
    private fun addTypePull(rafflesList: MutableList<RaffleModel>, json: JSONObject): Boolean {
        return rafflesList.add(RaffleModel(
                json.getString(GET_BENEFITS_RAFFLE_ID),
                json.getString(GET_BENEFITS_RAFFLE_NAME)
        )
        )
    }

    /**
     * Builds the four-field RaffleModel used for prizes, pairing the image with its image_time.
     */
    private fun addTypeRaffle(rafflesList: MutableList<RaffleModel>, json: JSONObject): Boolean {
        return rafflesList.add(RaffleModel(
                json.getString(GET_BENEFITS_RAFFLE_ID),
                json.getString(GET_BENEFITS_RAFFLE_NAME),
                json.getString(GET_BENEFITS_RAFFLE_DESCRIPTION),
                Pair(json.getString(GET_BENEFITS_RAFFLE_IMAGE),
                        json.getString(GET_BENEFITS_RAFFLE_IMAGE_TIME))
        )
        )
    }

}

/**
 * Endpoint path given to Request unchanged.
 */
@Suppress("SpellCheckingInspection")
private const val API ="api/benefit/get_users_benefit"


@Suppress("SpellCheckingInspection")
private const val GET_RESULT ="result"
/**
 * Value read from "move_rally_id" is passed as the handle's last argument.
 */
private const val GET_TRANSITION_ID = "move_rally_id"
/**
 * These three "raffle_after_image" keys are read from result and grouped into one Triple, in the
 * order image, URL, time.
 */
private const val GET_BENEFIT_RAFFLE_IMAGE = "raffle_after_image"
private const val GET_BENEFIT_RAFFLE_IMAGE_URL = "raffle_after_image_url"
private const val GET_BENEFIT_RAFFLE_IMAGE_TIME = "raffle_after_image_time"
private const val GET_RALLY_ID ="rally_id"
private const val GET_BENEFITS_IMAGE = "benefit_image"
private const val GET_RALLY_NAME ="rally_name"
private const val GET_BENEFITS_NAME = "title"
private const val GET_BENEFITS_RAFFLE_TITLE = "raffle_result_title"
private const val GET_BENEFITS_DESCRIPTION = "description"
private const val GET_BENEFITS_PLACE = "exchange_place"
private const val GET_BENEFITS_USER_ID = "users_benefit_id"
private const val GET_BENEFITS_PERIOD = "formatted_validity_period"
private const val GET_BENEFITS_CONDITIONS = "acquisition_conditions_message"
private const val GET_BENEFITS_USED_FLAG = "used_flag"
private const val GET_BENEFITS_TYPE = "benefit_type"
private const val GET_BENEFITS_ENQUETE_ID = "before_enquete_id"
private const val GET_BENEFITS_ANSWERED_FLAG = "answered_flag"
private const val GET_BENEFITS_CHECK_POINT_USE_FLAG = "checkpoint_use_flag"
private const val GET_BENEFITS_QR_FLAG = "using_qr_flag"
private const val GET_BENEFITS_DEGITAL_URL = "digital_incentive_url"
private const val GET_BENEFITS_FORM_URL = "form_url"
private const val GET_BENEFITS_FORM_APPLICATION_URL = "application_form_url"
private const val GET_RALLY_BENEFITS_ID = "rally_benefit_id"
private const val GET_BENEFITS_IMAGE_TIME = "benefit_image_time"
private const val GET_BENEFITS_USED_TIME = "formatted_used_datetime"
private const val GET_BENEFITS_USED_CHECK_POINT_NAME = "used_checkpoint_name"
private const val GET_BENEFITS_LOTTERY = "lottery_number"
private const val GET_BENEFITS_BUTTON_TYPE = "button_type"
private const val GET_BENEFITS_BUTTON_TEXT = "button_message"
private const val GET_BENEFITS_RAFFLE_FORMAT = "winning_format"
private const val GET_BENEFITS_PHOTOFRAME_URL = "photoframe_image"
private const val GET_BENEFITS_PHOTOFRAME_URL_TIME = "photoframe_image_time"

/**
 * The keys from here to the next blank line are read inside the "raffles" object, except mynumber
 * and raffle_winning_result_flag, which are read from result.
 */
private const val GET_BENEFITS_RAFFLES = "raffles"
private const val GET_BENEFITS_RAFFLE_SELECT_LIST = "select_list"
private const val GET_BENEFITS_RAFFLE_PRIZES = "prizes"
/**
 * Whatever string this key holds is passed on as rafflePrizeHidden.
 */
private const val GET_BENEFITS_RAFFLE_SHOW_LIST_FLAG = "prize_hidden_flag"
private const val GET_BENEFITS_MY_NUMBER_TERMS = "mynumber_term"
private const val GET_BENEFITS_MY_MUNBER_URL = "mynumber_desc_url"
private const val GET_BENEFITS_RAFFLE_FLAG = "raffle_winning_result_flag"

/**
 * These keys are read from each element of select_list or prizes. "description" here belongs to
 * the element, not to result.
 */
private const val GET_BENEFITS_RAFFLE_ID = "id"
private const val GET_BENEFITS_RAFFLE_NAME = "name"
private const val GET_BENEFITS_RAFFLE_DESCRIPTION = "description"
private const val GET_BENEFITS_RAFFLE_IMAGE = "image"
private const val GET_BENEFITS_RAFFLE_IMAGE_TIME = "image_time"

/**
 * The same strings as GET_RALLY_BENEFITS_ID and GET_BENEFITS_USER_ID, used here as request form
 * field names.
 */
private const val POST_BENEFITS_RALLY_ID = "rally_benefit_id"
private const val POST_BENEFITS_USER_ID = "users_benefit_id"
