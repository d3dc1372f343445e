package jp.co.norratro.furari.okhttp.api

/**
 * Endpoint path and JSON field names for the QR validation request, which posts the scanned code
 * under "qr".
 */
private const val API = "api/stamp/qr_validation"
private const val POST_QR_CODE = "qr"
private const val GET_RESULT = "result"
private const val GET_CHECKPOINT_ID = "checkpoint_id"
private const val GET_STAMP_IMAGE = "stamp_image"
private const val GET_STAMP_IMAGE_TIME = "stamp_image_time"
