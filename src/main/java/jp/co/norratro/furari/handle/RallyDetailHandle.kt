package jp.co.norratro.furari.handle

import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel

/**
 * ラリー詳細画面用Handle
 */
class RallyDetailHandle(

    /** SMSフラグ */
    var smsFlag: String = "",

    /* 記入式ポイント変換 移動/来場ルートタブ表示フラグ */
    var totalFlag: String = "",

    /* ラリーグループID */
    val groupFlag: String = "",

    /** カード種別 */
    var cardType: String = "",

    /** イベントID */
    var rallyId: String = "",

    /** ラリーTOP画像URL */
    val rallyMainImage: String = "",

    /** ラリーTOP画像最終更新日 */
    val rallyMainImageStampTime: String = "",

    /** イベント名 */
    val rallyName: String = "",

    /** 開催地域 */
    val rallyArea: String = "",

    /** ラリー説明文 */
    val rallyDescription: String = "",

    /** 問合せ先番号 */
    val rallyTel: String = "",

    /** 問合せ先URL */
    val rallyUrl: String = "",

    /** ラリー期間（表示用） */
    val rallyPeriod: String = "",

    /** 備考 */
    val rallyRemarks: String = "",

    /** 参加条件 */
    val rallyParticipationCondition: String = "",

    /** プライバシーポリシー */
    val privacyPolicy: String = "",

    /** プライバシーポリシーフラグ */
    val privacyPolicyFlag: String = "",

    /** 履歴表示フラグ */
    var historyFlag: Boolean = false,
    
    /** 行数 */
    var lineSize:Int = 2,

    /** フォームURL */
    val formUrl: String = "",

    /** マスターラリーフラグ */
    val masterRallyFlag: Boolean = false,

    /** 子ラリー */
    val childRallyFlag: Boolean = false,

    /** マスターラリー用説明文 */
    val masterRallyDescription: String = "",

    /** お知らせ */
    val notice: Pair<String, String> = Pair("", ""),

    /** バナー */
    val bannerList: List<Triple<String, String, String>> = ArrayList(),

    /** ラリー特典項目 */
    val rallyBenefitsList: List<RallyDetailBenefitsModel> = ArrayList()

)
