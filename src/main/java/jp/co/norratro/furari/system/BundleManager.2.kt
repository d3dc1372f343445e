package jp.co.norratro.furari.system

/**
 * Every key in this file is private, so only code in this file can read or write these slots by
 * name.
 */
private const val KEY_UUID = "key_uuid"

private const val KEY_PRIVATE = "key_private"

private const val KEY_PUBLIC = "key_public"

private const val FLAG_NOT_LOGIN_LINE_SCREEN = "not_login_line_screen"

private const val REGISTRATION_FLAG = "registration_flag"

private const val DEVICE_ONLINE_FLAG = "device_online_flag"

/**
 * The constant name mixes case, but the key text is plain "first_popup_flag".
 */
private const val DEVICE_fIRST_POPUP_FLAG = "first_popup_flag"

private const val DEVICE_SESSION_ID = "device_session_id"

private const val DEVICE_UUID = "device_uuid"

private const val BENEFITS_USER_ID = "users_benefit_id"

private const val BENEFITS_RALLY_ID = "rally_benefit_id"

private const val NOTIFICATION_ID = "notification_id"

private const val RALLY_ID = "rally_id"

/**
 * Shares its string with CHECKPOINT_DETAIL_ID; renaming this value alone would split the two into
 * separate slots.
 */
private const val CHECKPOINT_ID = "checkpoint_id"

private const val GROUP_ID = "group_id"

private const val GROUP_FLAG = "group_flag"

private const val HISTORY_FLAG = "history_flag"

private const val MASTER_RALLY_FLAG_TOP = "master_rally_flag_top"

private const val MASTER_RALLY_FLAG = "master_rally_flag"

/**
 * This key is separate from CHECKPOINT_DETAIL_CARD_TYPE, so list and detail card types are kept
 * apart.
 */
private const val CHECKPOINT_LIST_CARD_TYPE = "card_type"

/**
 * This holds the same string as CHECKPOINT_ID, so both constants address one slot, and a value put
 * under either name is read back under the other.
 */
private const val CHECKPOINT_DETAIL_ID = "checkpoint_id"

private const val CHECKPOINT_DETAIL_MERCHANT_ID = "merchant_id"

private const val CHECKPOINT_DETAIL_JOIN_FLAG = "checkpoint_join_flag"

private const val CHECKPOINT_DETAIL_NAME = "checkpoint_detail_name"

private const val CHECKPOINT_DETAIL_IMAGE_COUNT = "checkpoint_detail_image_count"

private const val CHECKPOINT_DETAIL_CARD_TYPE = "checkpoint_detail_card_type"

private const val CHECKPOINT_DETAIL_EREA = "checkpoint_detail_erea"

private const val CHECKPOINT_DETAIL_TIME = "checkpoint_detail_time"

private const val CHECKPOINT_DETAIL_LONGITUDE = "checkpoint_detail_longitude"

private const val CHECKPOINT_DETAIL_LATITUDE = "checkpoint_detail_latitude"

private const val CHECKPOINT_DETAIL_TEL = "checkpoint_detail_tel"

private const val CHECKPOINT_DETAIL_HOLIDAY = "checkpoint_detail_holiday"

private const val CHECKPOINT_DETAIL_URL = "checkpoint_detail_url"

private const val CHECKPOINT_DETAIL_DIGITAL_STAMP_FLAG = "checkpoint_detail_digital_stamp_flag"

private const val CHECKPOINT_DETAIL_INPRINT_STAMP_FLAG =
    "checkpoint_detail_inprint_stamp_flag"

/**
 * The string, not the constant name, is the lookup key. Its spelling, including the trailing
 * letter, must stay exactly as written, or values stored under the old text are no longer found.
 */
private const val CHECKPOINT_DETAIL_STAMP_METHOD_FLAG = "checkpoint_detail_method_flagt"

/**
 * The image keys below all share the "iamge" spelling. Writers and readers go through these
 * constants, so the text must stay unchanged for existing entries to keep matching.
 */
private const val CHECKPOINT_DETAIL_IMAGE_POSI = "checkpoint_detail_iamge_POSI"

private const val CHECKPOINT_DETAIL_IMAGE_PHOTO = "checkpoint_detail_iamge_photo"

private const val CHECKPOINT_DETAIL_IMAGE_INPRINT_STAMP =
    "checkpoint_detail_iamge_inprint_stamp"

private const val CHECKPOINT_DETAIL_IMAGE_MAP = "checkpoint_detail_iamge_map"

private const val CHECKPOINT_DETAIL_IMAGE_LEFT = "checkpoint_detail_iamge_left"

private const val CHECKPOINT_DETAIL_IMAGE_RIGHT = "checkpoint_detail_iamge_right"

private const val CHECKPOINT_DETAIL_IMAGE_INPRINT_STAMP_TIME_STAMP =
    "checkpoint_detail_iamge_inprint_stamp_time_stamp"

/**
 * The trailing underscore is only in the constant name; the key text itself has none.
 */
private const val CHECKPOINT_DETAIL_IMAGE_RIGHT_TIME_STAMP_ =
    "checkpoint_detail_iamge_right_time_stamp"

private const val CHECKPOINT_DETAIL_IMAGE_LEFT_TIME_STAMP =
    "checkpoint_detail_iamge_left_time_stamp"

private const val CHECKPOINT_DETAIL_IMAGE_MAP_TIME_STAMP =
    "checkpoint_detail_iamge_map_time_stamp"

private const val CHECKPOINT_DETAIL_BENEFITS = "checkpoint_detail_benefits"

private const val CHECKPOINT_DETAIL_DESCRIPTION = "checkpoint_detail_description"

private const val CHECKPOINT_DETAIL_REMARKS = "checkpoint_detail_remarks"

private const val CHECKPOINT_DETAIL_DISTANE = "checkpoint_detail_distane"

private const val CHECKPOINT_DETAIL_END_FLAG = "checkpoint_detail_end_flag"

private const val STAMP_CARD_LINE_SIZE = "stamp_card_line_size"

private const val TYPE_LINE = "type_line"

private const val ACCOUNT_RELATED_LAYOUT_TYPE = "account_related_layout_type"

private const val USER_LOCATION_LAST_LATITUDE = "last_latitude"

private const val USER_LOCATION_LAST_LONGITUDE = "last_longitude"

private const val NAVIGATION_BAR_UNREAD_NOTIFICATION_COUNT =
    "navigation_bar_unread_notification_count"

private const val NAVIGATION_BAR_AVAILABLE_BENEFITS_COUNT =
    "navigation_bar_available_benefits_count"

private const val PUSH_NOTIFICATION_UNREAD_COUNT =
    "push_notification_unread_count"

private const val NAVIGATION_BAR_SELECT_POSITION =
    "navigation_bar_select_position"

private const val TAB_LAYOUT_SELECT_POSITION = "tab_layout_select_position"

private const val MAP_MARKER_LAST_POSITION = "map_marker_last_position"

private const val MAP_LIST_VISIBILITY = "map_list_visibility"

private const val MAP_CAMERA_LAST_LATITUDE = "map_camera_last_latitude"

private const val MAP_CAMERA_LAST_LONGITUDE = "map_camera_last_longitude"

private const val CHECKPOINT_DETAIL_SYSTEM_POINT_FLAG = "system_point_flag"

private const val COUPON_RALLY_ID = "coupon_rally_id"

private const val SWIPE_ID = "swipe_id"

private const val SWIPE_IMAGE_MAIN = "swipe_image_main"

private const val SWIPE_IMAGE = "swipe_image"

private const val SWIPE_NAME = "swipe_name"

private const val SWIPE_POSI = "swipe_POSI"

private const val SWIPE_GLAY_FLAG = "swipe_glay_flag"

private const val SWIPE_BAN_FLAG = "swipe_ban_flag"

private const val SWIPE_OUTLINE = "swipe_outline"

private const val SWIPE_LIMIT_COUNT = "swipe_limit_count"

private const val SWIPE_PERIOD = "swipe_period"

private const val SWIPE_BUTTON_TEXT = "swipe_button_text"

private const val SWIPE_BUTTON_TYPE = "swipe_button_type"

private const val SWIPE_USED_FLAG = "swipe_used_flag"

private const val SWIPE_IMAGE_TIME = "swipe_image_time"

private const val SWIPE_IMAGE_MAIN_TIME = "swipe_image_main_time"

/**
 * The key text begins "reloa", which differs from the constant name; lookups must use this exact
 * string.
 */
private const val RELOAD_COUPON_RALLY_FLAG = "reloa_coupon_rally_flag"
