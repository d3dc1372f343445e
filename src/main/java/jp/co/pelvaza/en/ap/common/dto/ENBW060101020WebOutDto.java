/*
 * A response model describing an application form: its type code, two content parts and a value
 * tied to part two, the application date and time, service and provider ids, and one consent code
 * for each basic item. Every value is a string with a getter only, so fields absent from the
 * response stay null.
 */
package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW060101020WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW060101020WebOutDto {
    private String ctt;
    private String shinseishoPart2Md;
    /**
     * If this code is turned into an ENinshoShinseishoType with getType, any value other than "01"
     * or "02", null included, yields null.
     */
    private String shinseishoType;
    private String shinseishoPart1;
    private String shinseishoPart2;
    private String shinseiDate;
    private String shinseiTime;
    private String serviceId;
    private String serviceJigyoshaId;
    /**
     * The four consent codes are strings. ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.getType maps "1",
     * "0" and "9" to constants and gives null for any other value, including null.
     */
    private String shimeiJohoTeikyoDoiCode;
    private String jushoJohoTeikyoDoiCode;
    private String seinenYmdJohoTeikyoDoiCode;
    private String seibetsuJohoTeikyoDoiCode;

    public String getCtt() {
        return ctt;
    }

    public String getShinseishoPart2Md() {
        return shinseishoPart2Md;
    }

    public String getShinseishoType() {
        return shinseishoType;
    }

    public String getShinseishoPart1() {
        return shinseishoPart1;
    }

    public String getShinseishoPart2() {
        return shinseishoPart2;
    }

    public String getShinseiDate() {
        return shinseiDate;
    }

    public String getShinseiTime() {
        return shinseiTime;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceJigyoshaId() {
        return serviceJigyoshaId;
    }

    public String getShimeiJohoTeikyoDoiCode() {
        return shimeiJohoTeikyoDoiCode;
    }

    public String getJushoJohoTeikyoDoiCode() {
        return jushoJohoTeikyoDoiCode;
    }

    public String getSeinenYmdJohoTeikyoDoiCode() {
        return seinenYmdJohoTeikyoDoiCode;
    }

    public String getSeibetsuJohoTeikyoDoiCode() {
        return seibetsuJohoTeikyoDoiCode;
    }
}
