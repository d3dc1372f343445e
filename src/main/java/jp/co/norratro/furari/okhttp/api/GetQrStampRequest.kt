/*
 * Sends a scanned QR code to the QR endpoint together with the last GPS position, the benefit id
 * and the rally id, and reports the outcome through a single ten-argument listener. The
 * constructor does all the work: it clears the dialog's shared code, builds the form in post(),
 * and on success picks one of three handlers based on which keys in `result` are null or empty.
 * certification fills every argument, including an ExplanationModel and the survey data.
 * transaction and useBenefit pass only messages or a rally id, and fill the remaining slots with
 * empty strings, null and Triple(false, "", "").
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.dialog.QRCodeReaderDialog
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.system.GPS
import okhttp3.FormBody
import org.json.JSONObject

private const val PATH = "api/qr/qr_master"

private const val POST_QR = "qr"
private const val POST_LATITUDE = "latitude"
private const val POST_LONGITUDE = "longitude"
private const val POST_USER_BENEFIT_ID = "users_benefit_id"
private const val POST_RALLY_ID = "rally_id"

private const val GET_POPUP_MESSAGE = "popup_message"
private const val GET_RESET_MESSAGE = "reset_message"
private const val GET_RESULT = "result"
private const val GET_PARTICIPATED_FLAG = "move_rally_participated_flag"
private const val GET_RALLY_ID = "move_rally_id"
private const val GET_CHECKPOINT_NAME = "checkpoint_name"
private const val GET_CARD_TYPE = "move_rally_card_type"
private const val GET_STAMP_IMAGE = "stamp_image"
private const val GET_STAMP_IMAGE_TIME = "stamp_image_time"
private const val GET_MUSIC_URL = "m3u8_file"
private const val GET_MUSIC_URL_TIME = "m3u8_file_time"
private const val GET_FLAG_ENQUETE = "enquete_popup_flag"
private const val GET_ID_RALLY = "rally_id"
private const val GET_NAME_RALLY = "rally_name"
private const val GET_RALLY_MATCH_FLAG = "rally_match_flag"

private const val GET_EXPLANATION_BUTTON_FLAG = "add_popup_flag"
private const val GET_EXPLANATION_BUTTON_TITLE = "add_popup_button_name"
private const val GET_EXPLANATION_IMAGE_FLAG = "add_popup_image_flag"
private const val GET_EXPLANATION_IMAGE_URL = "add_popup_image_path"
private const val GET_EXPLANATION_IMAGE_TIME = "add_popup_image_time"
private const val GET_EXPLANATION_MOVER_FLAG = "add_popup_movie_flag"
private const val GET_EXPLANATION_MOVER_URL = "add_popup_movie_path"
private const val GET_EXPLANATION_MOVER_TIME = "add_popup_movie_time"
private const val GET_EXPLANATION_MUSIC_FLAG = "add_popup_sound_flag"
private const val GET_EXPLANATION_MUSIC_URL = "add_popup_sound_path"
private const val GET_EXPLANATION_MUSIC_TIME = "add_popup_sound_time"
private const val GET_EXPLANATION_TITLE = "add_popup_title"
private const val GET_EXPLANATION_BODY = "add_popup_text"

/**
 * 機能：QRコード認証
 **/
class GetQrStampRequest(
    context: Context?,
    private val rallyId: String,
    private val qrCode: String,
    private val benefitId: String,
    private val listener: (
        popupMessage: String,
        resetMessage: String,
        rallyId: String,
        checkpointName: String,
        cardType: String,
        stampImage: String,
        stampImageTime: String,
        m3u8File: String,
        explanation: ExplanationModel?,
        enquete: Triple<Boolean, String, String>
    ) -> Unit
) {
    init {
        // Clears the code stored on QRCodeReaderDialog. The value posted is this object's qrCode
        // constructor argument, so clearing the field does not change what this request sends.
        QRCodeReaderDialog.qrCode = ""
        val formBody = post()

        Request(context, PATH, formBody, object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                // `result` must be a JSON object. getJSONObject and getString throw if a key is
                // missing, so each handler below needs every key it reads to be present.
                val result = responseObject.getJSONObject(GET_RESULT)
                println(result.toString(4))

                // isNull is true both when the key is absent and when it holds JSON null. Example:
                // a null flag with a null move_rally_id goes to useBenefit, while a null flag with
                // a move_rally_id goes to certification.
                if (result.isNull(GET_PARTICIPATED_FLAG)) {

                    if (result.isNull(GET_RALLY_ID)) {

                        // ラリー外のQRスタンプ場合
                        useBenefit(result)

                    } else {

                        // お楽しみラリーのQRスタンプの場合
                        certification(result)

                    }

                } else {
                    // When the participated flag is present, a non-empty checkpoint name alone is
                    // enough to select certification.
                    val checkpointName = result.getString(GET_CHECKPOINT_NAME)

                    if (checkpointName.isNotEmpty()) {

                        // ラリー参加中のQRスタンプの場合(ラリーチェックポイントの場合)
                        certification(result)

                    } else {
                        // Example: checkpoint_name "", rally_match_flag "0" and move_rally_id ""
                        // lead to useBenefit. A rally_match_flag of "1", or any non-empty
                        // move_rally_id, leads to transaction.
                        val rallyMatchFlag = result.getString(GET_RALLY_MATCH_FLAG)
                        val moveRallyId = result.getString(GET_RALLY_ID)

                        // リキッドのQRスタンプの場合
                        if (rallyMatchFlag == "0" && moveRallyId.isEmpty()) {
                            useBenefit(result)
                            // お楽しみラリーのQRスタンプの場合（参加ボタンの場合）
                        } else {
                            transaction(result)
                        }
                    }

                }

            }
        })
    }

    /**
     * 機能：チェックポイントのQRスタンプ認証
     **/
    private fun certification(result: JSONObject): JSONObject {
        // Every field below is read with getString, so a checkpoint response must carry all the
        // popup, stamp, explanation and survey keys. Only the sound file URL may be null or
        // missing.
        println(result.toString(4))
        val popupMessage = result.getString(GET_POPUP_MESSAGE)
        val resetMessage = result.getString(GET_RESET_MESSAGE)
        val moveRallyId = result.getString(GET_RALLY_ID)
        val checkpointName = result.getString(GET_CHECKPOINT_NAME)
        val cardType = result.getString(GET_CARD_TYPE)
        val stampImage = result.getString(GET_STAMP_IMAGE)
        val stampImageTime = result.getString(GET_STAMP_IMAGE_TIME)
        // Yields "" when there is no sound file, and otherwise the URL with a time query appended,
        // as traced in isMusic.
        val m3u8File = result.isMusic()
        // 解説用データ
        val explanationButtonFlag = result.getExplanationButtonFlag(
            GET_EXPLANATION_BUTTON_FLAG,
            GET_EXPLANATION_BUTTON_TITLE
        )
        val explanationImageFlag = result.getExplanationImageFlag(
            GET_EXPLANATION_IMAGE_FLAG,
            GET_EXPLANATION_IMAGE_URL,
            GET_EXPLANATION_IMAGE_TIME
        )
        val explanationMoverFlag = result.getExplanationMoverFlag(
            GET_EXPLANATION_MOVER_FLAG,
            GET_EXPLANATION_MOVER_URL,
            GET_EXPLANATION_MOVER_TIME
        )
        val explanationMusicFlag = result.getExplanationMusicFlag(
            GET_EXPLANATION_MUSIC_FLAG,
            GET_EXPLANATION_MUSIC_URL,
            GET_EXPLANATION_MUSIC_TIME
        )
        val explanationTitle = result.getString(GET_EXPLANATION_TITLE)
        val explanationBody = result.getString(GET_EXPLANATION_BODY)
        // Each media part is a Triple of show flag, URL and time, and the button is a Pair of show
        // flag and link label. Every flag is true only for the string "1".
        val explanation = ExplanationModel(
            button = explanationButtonFlag,
            image = explanationImageFlag,
            video = explanationMoverFlag,
            music = explanationMusicFlag,
            title = explanationTitle,
            body = explanationBody
        )
        // アンケート用データ
        val enquetePopupFlag = result.getString(GET_FLAG_ENQUETE) == "1"
        // The survey Triple uses rally_id and rally_name, which are separate from the
        // move_rally_id passed as the third listener argument. enquete_popup_flag "1" gives true,
        // and any other value gives false.
        val rallyId = result.getString(GET_ID_RALLY)
        val rallyName = result.getString(GET_NAME_RALLY)

        // The arguments are positional, so their order must match the listener's parameter list
        // exactly.
        listener.invoke(
            popupMessage,
            resetMessage,
            moveRallyId,
            checkpointName,
            cardType,
            stampImage,
            stampImageTime,
            m3u8File,
            explanation,
            Triple(enquetePopupFlag, rallyId, rallyName)
        )

        return result
    }

    /**
     * 機能：送信するフォームデータを作成
     **/
    private fun post(): FormBody {
        // All five fields are always sent, even when benefitId or rallyId is an empty string.
        return FormBody.Builder()
            .add(POST_QR, qrCode)
            .add(POST_LATITUDE, GPS.lastLatitude)
            .add(POST_LONGITUDE, GPS.lastLongitude)
            .add(POST_USER_BENEFIT_ID, benefitId)
            .add(POST_RALLY_ID, rallyId)
            .build()
    }

    /**
     * 機能：チェックポイント以外のQRスタンプ認証
     **/
    private fun transaction(result: JSONObject): JSONObject {
        // Only the popup message and move_rally_id are passed on. The reset message, checkpoint
        // and media slots are empty, the explanation is null and the survey flag is false.
        val popUpMessage = result.getString(GET_POPUP_MESSAGE)
        val rallyId = result.getString(GET_RALLY_ID)

        listener(popUpMessage, "", rallyId, "", "", "", "", "", null, Triple(false, "", ""))

        return result
    }

    /**
     * 機能：無料券のQRスタンプ認証
     **/
    private fun useBenefit(result: JSONObject): JSONObject {
        // Unlike transaction, this passes the reset message and leaves the rally id slot empty.
        val popUpMessage = result.getString(GET_POPUP_MESSAGE)
        val resetMessage = result.getString(GET_RESET_MESSAGE)

        listener(popUpMessage, resetMessage, "", "", "", "", "", "", null, Triple(false, "", ""))

        return result
    }

    /**
     * 機能：音声ファイルURL判定
     **/
    private fun JSONObject.isMusic(): String {
        // 音声ファイルが存在しない場合は空文字を返す
        if (this.isNull(GET_MUSIC_URL)) return ""
        // A URL that exists but is empty also means there is no sound. Example: m3u8_file "a.m3u8"
        // with m3u8_file_time "100" gives "a.m3u8?t=100".
        if (this.getString(GET_MUSIC_URL).isEmpty()) return ""

        // 音声ファイルのURL取得
        return this.getString(GET_MUSIC_URL) + "?t=" + this.getString(GET_MUSIC_URL_TIME)
    }

    /**
     * 機能：説明ボタンの表示有無及びリンクボタンの表示名取得
     * 返り値：[0]1なら表示 [1]リンクの表示名
     **/
    private fun JSONObject.getExplanationButtonFlag(
        flag: String,
        title: String
    ) = Pair(
        first = this.getString(flag) == "1",
        second = this.getString(title)
    )

    /**
     * 機能：説明画像の有無及び画像のURL取得
     * 返り値：[0]1なら表示 [1]URL [2]時刻
     **/
    private fun JSONObject.getExplanationImageFlag(
        flag: String,
        url: String,
        time: String
    ) = Triple(
        first = this.getString(flag) == "1",
        second = this.getString(url),
        third = this.getString(time)
    )

    /**
     * 機能：説明動画の有無及び動画のURL取得
     * 返り値：[0]1なら表示 [1]URL [2]時刻
     **/
    private fun JSONObject.getExplanationMoverFlag(
        flag: String,
        url: String,
        time: String
    ) = Triple(
        first = this.getString(flag) == "1",
        second = this.getString(url),
        third = this.getString(time)
    )

    /**
     * 機能：説明音声の有無及び音声ファイルのURL取得
     * 返り値：[0]1なら表示 [1]URL [2]時刻
     **/
    private fun JSONObject.getExplanationMusicFlag(
        flag: String,
        url: String,
        time: String
    ) = Triple(
        first = this.getString(flag) == "1",
        second = this.getString(url),
        third = this.getString(time)
    )
}
