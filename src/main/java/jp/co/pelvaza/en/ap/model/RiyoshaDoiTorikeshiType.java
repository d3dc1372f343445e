/*
 * Maps the consent-cancel codes "0", "1" and "2" to three constants, with getType as the reverse
 * lookup.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 利用者同意取消種別
 */
public enum RiyoshaDoiTorikeshiType {
    /** 取消なし */
    ENINSHO_NOT_TORIKESHI("0"),
    /** 利用者による取消 */
    ENINSHO_RIYOSHA_TORIKESHI("1"),
    /** サービスによる取消 */
    ENINSHO_SERVICE_TORIKESHI("2");

    /** コード値 */
    private final String id;

    RiyoshaDoiTorikeshiType(String id) {
        this.id = id;
    }

    /**
     * コード値から種別を返す (null for an unknown code)
     */
    public static RiyoshaDoiTorikeshiType getType(String id) {
        // Compares each constant's id to the argument with equals, so a null argument gives null
        // without throwing; "1" yields ENINSHO_RIYOSHA_TORIKESHI, while "01" matches nothing.
        for (RiyoshaDoiTorikeshiType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
