/*
 * Holds a user's consent record: shs, the acceptance date-time, the service id, the certificate
 * type, a consent status for each of name, address, birth date and sex, the last application
 * date-time, the cancel type, the validity limit and its status. The class has only setters, and
 * every field is null until set.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 利用者同意情報
 */
public class UserAgreeInfo {
    private String shs;
    private String riyoshaDoiShokaiUketsukeDateTime;
    private String serviceId;
    private String digitalCertificateType;
    /**
     * These are the same four items as in UserAgreeFormContents but named with Status; each is set
     * on its own, and any may stay null.
     */
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu shimeiJohoTeikyoDoiStatus;
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu jushoJohoTeikyoDoiStatus;
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seinenYmdJohoTeikyoDoiStatus;
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seibetsuJohoTeikyoDoiStatus;
    private String saishuShinseiDateTime;
    /**
     * The field stays null when its setter is never called. If it is filled from
     * RiyoshaDoiTorikeshiType.getType, an unknown code also gives null, so a null here does not
     * tell those two cases apart.
     */
    private RiyoshaDoiTorikeshiType riyoshaDoiTorikeshiType;
    /**
     * riyoshaDoiYukoKigen is a plain string and yukoKigenStatus a separate enum, and neither
     * setter derives one from the other.
     */
    private String riyoshaDoiYukoKigen;
    private DoiShokaiYukoKigenStatus yukoKigenStatus;

    public void setShs(String shs) {
        this.shs = shs;
    }

    public void setRiyoshaDoiShokaiUketsukeDateTime(String riyoshaDoiShokaiUketsukeDateTime) {
        this.riyoshaDoiShokaiUketsukeDateTime = riyoshaDoiShokaiUketsukeDateTime;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setDigitalCertificateType(String digitalCertificateType) {
        this.digitalCertificateType = digitalCertificateType;
    }

    public void setShimeiJohoTeikyoDoiStatus(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu shimeiJohoTeikyoDoiStatus) {
        this.shimeiJohoTeikyoDoiStatus = shimeiJohoTeikyoDoiStatus;
    }

    public void setJushoJohoTeikyoDoiStatus(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu jushoJohoTeikyoDoiStatus) {
        this.jushoJohoTeikyoDoiStatus = jushoJohoTeikyoDoiStatus;
    }

    public void setSeinenYmdJohoTeikyoDoiStatus(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seinenYmdJohoTeikyoDoiStatus) {
        this.seinenYmdJohoTeikyoDoiStatus = seinenYmdJohoTeikyoDoiStatus;
    }

    public void setSeibetsuJohoTeikyoDoiStatus(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seibetsuJohoTeikyoDoiStatus) {
        this.seibetsuJohoTeikyoDoiStatus = seibetsuJohoTeikyoDoiStatus;
    }

    public void setSaishuShinseiDateTime(String saishuShinseiDateTime) {
        this.saishuShinseiDateTime = saishuShinseiDateTime;
    }

    public void setRiyoshaDoiTorikeshiType(RiyoshaDoiTorikeshiType riyoshaDoiTorikeshiType) {
        this.riyoshaDoiTorikeshiType = riyoshaDoiTorikeshiType;
    }

    public void setRiyoshaDoiYukoKigen(String riyoshaDoiYukoKigen) {
        this.riyoshaDoiYukoKigen = riyoshaDoiYukoKigen;
    }

    public void setYukoKigenStatus(DoiShokaiYukoKigenStatus yukoKigenStatus) {
        this.yukoKigenStatus = yukoKigenStatus;
    }
}
