/*
 * Maps the codes "0" and "1" to the in-date and expired states of a consent inquiry.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 同意照会の有効期限の状態
 */
public enum DoiShokaiYukoKigenStatus {
    /** 有効期限内 */
    ENINSHO_YUKO("0"),
    /** 有効期限切れ */
    ENINSHO_KIGEN_GIRE("1");

    /** コード値 */
    private final String id;

    DoiShokaiYukoKigenStatus(String id) {
        this.id = id;
    }

    /**
     * コード値から種別を返す (null for an unknown code)
     */
    public static DoiShokaiYukoKigenStatus getType(String id) {
        // A linear scan over both constants. A null argument makes equals false, so null input
        // returns null instead of throwing.
        for (DoiShokaiYukoKigenStatus type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
