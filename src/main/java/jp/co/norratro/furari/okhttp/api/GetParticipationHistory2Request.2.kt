package jp.co.norratro.furari.okhttp.api

/**
 * These keys are private to this file, so they can share names with the same keys in other request
 * files.
 */
private const val API = "api/rally/get_participate_history"
private const val GET_RESULT = "result"
private const val GET_RALLY_ID = "rally_id"
private const val GET_RALLY_NAME = "rally_name"
private const val GET_PARTICIPANT_DATE = "participate_date"
private const val GET_LIST_IMAGE = "list_image"
private const val GET_LIST_IMAGE_TIME_STAMP = "list_image_time"
private const val GET_RALLY_AREA = "area"
