package jp.co.norratro.furari.okhttp.api

/**
 * Only constants are declared in this file; each is private, so no other file can read these
 * request paths or JSON keys.
 */
private const val API = "api/rally/get_rally_list"

/**
 * Form field names for the request body, apart from the GET_ names that are keys read from the
 * JSON response.
 */
private const val POST_LAST_LATITUDE = "latitude"
private const val POST_LAST_LONGITUDE = "longitude"
private const val POST_TYPE = "type"
private const val POST_RALLY_ID = "rally_id"

private const val GET_RESULT = "result"
private const val GET_RALLY_ID = "id"
private const val GET_RALLY_NAME = "rally_name"
private const val GET_RALLY_AREA = "area"
private const val GET_RALLY_PERIOD = "formatted_period"
private const val GET_RALLY_CHECK_POINT_COUNT = "checkpoint_count"
private const val GET_RALLY_INPRINT_COUNT = "stamped_count"
private const val GET_RALLY_INPRINT_COUNT_UNIT = "stamped_count_unit"
/**
 * Flags like these are read as strings elsewhere in this package and compared with "1" rather than
 * parsed as booleans.
 */
private const val GET_GROUP_FLAG = "group_used_flag"
private const val GET_NEW_FLAG = "new_flag"
private const val GET_RECOMMEND_FLAG = "recommend_flag"
private const val GET_POINT_SYSTEM_FLAG = "point_system_flag"
private const val GET_MASTER_FLAG = "master_flag"
private const val GET_CARD_TYPE = "card_type"
private const val GET_JOIN_FLAG = "participate_flag"

private const val GET_RALLY_MAIN_IMAGE = "main_image"
private const val GET_RALLY_MAIN_IMAGE_TIME = "main_image_time"
private const val GET_RALLY_LIST_IMAGE = "list_image"
private const val GET_RALLY_LIST_IMAGE_TIME = "list_image_time"

private const val GET_MASTER_POPUP_TITLE = "master_popup_title"
private const val GET_MASTER_POPUP_TEXT = "master_popup_text"
private const val GET_MASTER_POPUP_IMAGE = "master_popup_image"
private const val GET_MASTER_POPUP_IMAGE_TIME = "master_popup_image_time"

private const val GET_RALLY_CONDITION_FLAG = "rally_condition_flag"
