package jp.co.pelvaza.en.ap.model;

/**
 * カード種別: which card checkCardInfo looks for on the tag.
 */
public enum ENinshoCardInfoType {
    /** マイナンバーカード */
    ENINSHO_MYNUMBER_CARD,
    /** 運転免許証 */
    ENINSHO_DRIVER_LICENSE,
    /** 在留カード */
    ENINSHO_RESIDENCE_CARD
}
