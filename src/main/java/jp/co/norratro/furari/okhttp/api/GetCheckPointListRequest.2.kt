package jp.co.norratro.furari.okhttp.api

// チェックポイントのリストのリクエスト
private const val API_FROM_GPS = "api/checkpoint/get_checkpoint_list_from_gps"
/**
 * Returns checkpoints near a position like the GPS endpoint, but this one is meant for the map
 * screen rather than the list.
 */
private const val API_FROM_MAP = "api/checkpoint/get_checkpoint_list_from_gps_native"
/**
 * Looks checkpoints up without a position; the POST_SEARCH and POST_GROUP_ID fields go with it
 * rather than POST_LATI and POST_LOGI.
 */
private const val API_FROM_NUMBER = "api/checkpoint/get_checkpoint_list"
/**
 * The three banners use numbered keys, and only the first one has no digit, so a fourth banner
 * would be "banner4_image", not "banner_image4".
 */
private const val GET_BANNER_IMAGE01 = "banner_image"
private const val GET_BANNER_IMAGE02 = "banner2_image"
private const val GET_BANNER_IMAGE03 = "banner3_image"
private const val GET_BANNER_POSITION01 = "banner_position"
private const val GET_BANNER_POSITION02 = "banner2_position"
private const val GET_BANNER_POSITION03 = "banner3_position"
private const val GET_BANNER_URL01 = "banner_url"
private const val GET_BANNER_URL02 = "banner2_url"
private const val GET_BANNER_URL03 = "banner3_url"
private const val GET_CARD_IMAGE = "card_image"
private const val GET_CARD_IMAGE_TIME = "card_image_time"
private const val GET_CHECKPOINTS = "checkpoints"
private const val GET_CHECKPOINT_ADDRESS = "address"
private const val GET_CHECKPOINT_BENEFIT = "benefit"
private const val GET_CHECKPOINT_CARD_TYPE = "card_type"
private const val GET_CHECKPOINT_DESCRIPTION = "description"
private const val GET_CHECKPOINT_DISTANCE = "distance"
private const val GET_CHECKPOINT_HOLIDAY = "holiday"
/**
 * Keys such as "id", "name", "latitude" and "url" are read from each checkpoint object, not from
 * the top-level result, so the same string never clashes with other keys.
 */
private const val GET_CHECKPOINT_ID = "id"
private const val GET_CHECKPOINT_IMAGE_COUNT = "main_image_count"
private const val GET_CHECKPOINT_LATITUDE = "latitude"
/**
 * The checkpoint list and the map pins come back under separate keys, so a response may fill one
 * of them and leave the other empty.
 */
private const val GET_CHECKPOINT_LIST = "checkpoints_list"
private const val GET_CHECKPOINT_LONGITUDE = "longitude"
private const val GET_CHECKPOINT_MAP = "checkpoints_map"
private const val GET_CHECKPOINT_NAME = "name"
private const val GET_CHECKPOINT_PIN_IMAGE = "pin_image"
private const val GET_CHECKPOINT_PIN_IMAGE_TIME = "pin_image_time"
private const val GET_CHECKPOINT_REMARKS = "remarks"
private const val GET_CHECKPOINT_STAMP_CONDITION = "stamp_requirement"
private const val GET_CHECKPOINT_TEL = "tel"
private const val GET_CHECKPOINT_TIME = "business_hours"
private const val GET_CHECKPOINT_URL = "url"
private const val GET_CLUSTERING_FLAG = "clustering_flag"
private const val GET_COUNT_UNIT = "stamped_count_unit"
private const val GET_COUPON_BUTTON_TYPE = "coupon_button_type"
private const val GET_COUPON_FLAG = "coupon_flag"
private const val GET_COUPON_IMAGE = "coupon_image_url"
private const val GET_COUPON_IMAGE_TIME = "coupon_image_time"
private const val GET_COUPON_NAME = "coupon_name"
private const val GET_COUPON_OUTLINE = "coupon_description"
private const val GET_COUPON_PERIOD = "coupon_formatted_validity_period"
private const val GET_COUPON_PERIOD_FLAG = "period_over_flag"
private const val GET_DIGITAL_STAMP_FLAG = "digital_stamp_flag"
private const val GET_EXPLANATION_BODY = "add_popup_text"
private const val GET_EXPLANATION_BUTTON_FLAG = "add_popup_flag"
private const val GET_EXPLANATION_BUTTON_TITLE = "add_popup_button_name"
private const val GET_EXPLANATION_IMAGE_FLAG = "add_popup_image_flag"
private const val GET_EXPLANATION_IMAGE_TIME = "add_popup_image_time"
private const val GET_EXPLANATION_IMAGE_URL = "add_popup_image_path"
private const val GET_EXPLANATION_MOVER_FLAG = "add_popup_movie_flag"
private const val GET_EXPLANATION_MOVER_TIME = "add_popup_movie_time"
private const val GET_EXPLANATION_MOVER_URL = "add_popup_movie_path"
private const val GET_EXPLANATION_MUSIC_FLAG = "add_popup_sound_flag"
private const val GET_EXPLANATION_MUSIC_TIME = "add_popup_sound_time"
private const val GET_EXPLANATION_MUSIC_URL = "add_popup_sound_path"
private const val GET_EXPLANATION_TITLE = "add_popup_title"
private const val GET_FIRST_VIEW_FLAG = "first_view_flag"
private const val GET_GROUP_ID = "group_id"
private const val GET_GROUP_NAME = "group_name"
private const val GET_IGNORE_FLAG = "ignore_flag"
/**
 * The image path key holds a "native" file path, so it is separate from the keys that end in
 * "_image".
 */
private const val GET_IMAGE_PATH = "native_file_path"
private const val GET_INPRINT_COUNT = "stamped_count"
private const val GET_INPRINT_FLAG = "stamped_flag"
private const val GET_JOIN_FLAG = "participate_flag"
private const val GET_MAIN2_IMAGE = "main2_image"
private const val GET_MAIN2_IMAGE_TIME = "main2_image_time"
private const val GET_MAIN_IMAGE = "main_image"
private const val GET_MAIN_IMAGE_TIME = "main_image_time"
private const val GET_MAP_IMAGE = "map_image"
private const val GET_MAP_IMAGE_TIME = "map_image_time"
private const val GET_MASTER_RALLY_FLAG = "master_flag"
private const val GET_MAX_COUNT = "stamp_max_count"
private const val GET_MERCHANT_ID = "merchant_id"
/**
 * The sound is an HLS playlist (m3u8), so the player must stream it rather than download a single
 * file.
 */
private const val GET_MUSIC_URL = "m3u8_file"
private const val GET_MUSIC_URL_TIME = "m3u8_file_time"
private const val GET_NO_COUNT_FLAG = "no_count_flag"
private const val GET_POINT = "point"
private const val GET_POINT_SYSTEM_FLAG = "point_system_flag"
private const val GET_RALLY_ID = "rally_id"
private const val GET_RALLY_STATU_FLAG = "rally_condition_flag"
private const val GET_REQUIRE_FLAG = "require_flag"
private const val GET_RESOURCE_NUMBER = "order_no"
private const val GET_RESULT = "result"
private const val GET_STAMP_IMAGE = "stamp_image"
private const val GET_STAMP_IMAGE_TIME = "stamp_image_time"
private const val GET_STAMP_METHOD_FLAG = "stamp_method"
private const val POST_FLAG_BENEFIT_USE = "benefit_use_flag"
/**
 * The value is the same as GET_GROUP_ID; posted and read keys are kept apart so either side can
 * change without the other.
 */
private const val POST_GROUP_ID = "group_id"
private const val POST_LATI = "latitude"
private const val POST_LOGI = "longitude"
private const val POST_RALLY_ID = "rally_id"
private const val POST_SEARCH = "search"
