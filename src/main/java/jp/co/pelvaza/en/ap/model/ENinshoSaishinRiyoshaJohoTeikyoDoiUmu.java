package jp.co.pelvaza.en.ap.model;

/**
 * 最新利用者情報の提供同意有無
 */
public enum ENinshoSaishinRiyoshaJohoTeikyoDoiUmu {
    /** 同意する */
    ENINSHO_DOI("1", "同意する"),
    /** 同意しない */
    ENINSHO_NOT_DOI("0", "同意しない"),
    /** 同意対象外 */
    ENINSHO_DOI_NOT_EXIST("9", "同意対象外");

    /** コード値 */
    private final String id;
    /** 名称 */
    private final String name;

    ENinshoSaishinRiyoshaJohoTeikyoDoiUmu(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * コード値から種別を返す (null for an unknown code)
     */
    public static ENinshoSaishinRiyoshaJohoTeikyoDoiUmu getType(String id) {
        for (ENinshoSaishinRiyoshaJohoTeikyoDoiUmu type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
