/*
 * An immutable holder for one consent request: the form type plus an agree, disagree or
 * not-applicable choice for each of name, address, birth date and sex. Values are fixed by the
 * constructor and read through getters. Nothing here checks for null or for any particular mix of
 * choices; that is left to the code that consumes the form.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 利用者同意書 (the consent choices given by the caller).
 */
public class ENinshoUserAgreeForm {

    /** 申請書種別 */
    private ENinshoShinseishoType eNinshoShinseishoType;
    /** 氏名情報提供同意有無 */
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu shimeiJohoTeikyoDoiUmu;
    /** 住所情報提供同意有無 */
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu jushoJohoTeikyoDoiUmu;
    /** 生年月日情報提供同意有無 */
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seinenYmdJohoTeikyoDoiUmu;
    /** 性別情報提供同意有無 */
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seibetsuJohoTeikyoDoiUmu;

    /**
     * Parameters run form type, then name, address, birth date and sex. All four consent
     * parameters share one enum type, so swapped arguments compile without any warning.
     */
    public ENinshoUserAgreeForm(ENinshoShinseishoType eNinshoShinseishoType,
                                ENinshoSaishinRiyoshaJohoTeikyoDoiUmu shimeiJohoTeikyoDoiUmu,
                                ENinshoSaishinRiyoshaJohoTeikyoDoiUmu jushoJohoTeikyoDoiUmu,
                                ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seinenYmdJohoTeikyoDoiUmu,
                                ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seibetsuJohoTeikyoDoiUmu) {
        this.eNinshoShinseishoType = eNinshoShinseishoType;
        this.shimeiJohoTeikyoDoiUmu = shimeiJohoTeikyoDoiUmu;
        this.jushoJohoTeikyoDoiUmu = jushoJohoTeikyoDoiUmu;
        this.seinenYmdJohoTeikyoDoiUmu = seinenYmdJohoTeikyoDoiUmu;
        this.seibetsuJohoTeikyoDoiUmu = seibetsuJohoTeikyoDoiUmu;
    }

    /**
     * The getter is spelled geteNinshoShinseishoType, keeping the field's leading lowercase e, and
     * callers must use that exact name.
     */
    public ENinshoShinseishoType geteNinshoShinseishoType() {
        return eNinshoShinseishoType;
    }

    /**
     * Each consent getter returns the enum constant, and its getId gives the "1", "0" or "9" code.
     */
    public ENinshoSaishinRiyoshaJohoTeikyoDoiUmu getShimeiJohoTeikyoDoiUmu() {
        return shimeiJohoTeikyoDoiUmu;
    }

    public ENinshoSaishinRiyoshaJohoTeikyoDoiUmu getJushoJohoTeikyoDoiUmu() {
        return jushoJohoTeikyoDoiUmu;
    }

    public ENinshoSaishinRiyoshaJohoTeikyoDoiUmu getSeinenYmdJohoTeikyoDoiUmu() {
        return seinenYmdJohoTeikyoDoiUmu;
    }

    public ENinshoSaishinRiyoshaJohoTeikyoDoiUmu getSeibetsuJohoTeikyoDoiUmu() {
        return seibetsuJohoTeikyoDoiUmu;
    }
}
