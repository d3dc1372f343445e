/*
 * The application form type, coded as the two-character strings "01" and "02"; getId and getType
 * convert between a constant and its code.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 申請書種別
 */
public enum ENinshoShinseishoType {
    /** 同意申請 */
    ENINSHO_DOI_SHINSEI("01"),
    /** 同意取消 */
    ENINSHO_DOI_TORIKESHI("02");

    /** コード値 */
    private final String id;

    ENinshoShinseishoType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * コード値から種別を返す (null for an unknown code)
     */
    public static ENinshoShinseishoType getType(String id) {
        // The match is exact, so "1" or "2" without the leading zero returns null.
        for (ENinshoShinseishoType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
