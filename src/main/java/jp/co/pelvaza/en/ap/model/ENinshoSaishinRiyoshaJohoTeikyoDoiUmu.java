/*
 * A three-way consent flag coded "1" for agree, "0" for disagree and "9" for not applicable. getId
 * gives the code, and getType turns a code back into its constant.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 最新利用者情報の提供同意有無
 */
public enum ENinshoSaishinRiyoshaJohoTeikyoDoiUmu {
    /** 同意する */
    ENINSHO_DOI("1"),
    /** 同意しない */
    ENINSHO_NOT_DOI("0"),
    /** 同意対象外 */
    ENINSHO_DOI_NOT_EXIST("9");

    /** コード値 */
    private final String id;

    ENinshoSaishinRiyoshaJohoTeikyoDoiUmu(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * コード値から種別を返す (null for an unknown code)
     */
    public static ENinshoSaishinRiyoshaJohoTeikyoDoiUmu getType(String id) {
        // Compares on exact string equality with the stored id, so a code such as "01" or " 1"
        // matches nothing and yields null.
        for (ENinshoSaishinRiyoshaJohoTeikyoDoiUmu type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
