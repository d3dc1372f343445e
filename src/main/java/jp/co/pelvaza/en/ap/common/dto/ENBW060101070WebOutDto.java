/*
 * Holds thirteen String values of one API response, each read and written only through its own
 * getter and setter. Nothing is parsed, checked or derived here, so every code and date-time stays
 * in whatever text form the caller supplies. Instances are mutable holders that share no state
 * with one another.
 */
package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW060101070WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW060101070WebOutDto {

    /** ctt  */
    private String ctt;
    /** 利用者電子証明書種別   */
    private String digitalCertificateType;
    /** 住所情報提供同意ステータスコード   */
    private String jushoJohoTeikyoDoiStatusCode;
    /** 利用者同意照会受付日時   */
    private String riyoshaDoiShokaiUketsukeDateTime;
    /** 利用者同意取消種別コード   */
    private String riyoshaDoiTorikeshiTypeCode;
    /** 利用者同意有効期限   */
    private String riyoshaDoiYukoKigen;
    /** 最終申請日時  */
    private String saishuShinseiDateTime;
    /** 性別情報提供同意ステータスコード   */
    private String seibetsuJohoTeikyoDoiStatusCode;
    /** 生年月日情報提供同意ステータスコード   */
    private String seinenYmdJohoTeikyoDoiStatusCode;
    /** サービスID    */
    private String serviceId;
    /** 氏名情報提供同意ステータスコード  */
    private String shimeiJohoTeikyoDoiStatusCode;
    /** shs   */
    private String shs;
    /** 有効期限の状態   */
    private String yukoKigenStatus;


    /**
     * Leaves all thirteen fields null, and values appear only once the matching setters run, so
     * readers must treat any unset field as null rather than empty.
     */
    public ENBW060101070WebOutDto() {
    }


    /**
     * Returns the stored reference as is, including null when setCtt has not been called, and
     * every getter below behaves the same way.
     */
    public String getCtt() {
        return ctt;
    }

    public String getDigitalCertificateType() {
        return digitalCertificateType;
    }

    public String getJushoJohoTeikyoDoiStatusCode() {
        return jushoJohoTeikyoDoiStatusCode;
    }

    /**
     * The date-time comes back as the raw String that was set, so callers that compare or order
     * these values must parse them themselves.
     */
    public String getRiyoshaDoiShokaiUketsukeDateTime() {
        return riyoshaDoiShokaiUketsukeDateTime;
    }

    public String getRiyoshaDoiTorikeshiTypeCode() {
        return riyoshaDoiTorikeshiTypeCode;
    }

    /**
     * The expiry and yukoKigenStatus are set independently, and this class never checks one
     * against the other.
     */
    public String getRiyoshaDoiYukoKigen() {
        return riyoshaDoiYukoKigen;
    }

    public String getSaishuShinseiDateTime() {
        return saishuShinseiDateTime;
    }

    public String getSeibetsuJohoTeikyoDoiStatusCode() {
        return seibetsuJohoTeikyoDoiStatusCode;
    }

    public String getSeinenYmdJohoTeikyoDoiStatusCode() {
        return seinenYmdJohoTeikyoDoiStatusCode;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getShimeiJohoTeikyoDoiStatusCode() {
        return shimeiJohoTeikyoDoiStatusCode;
    }

    public String getShs() {
        return shs;
    }

    public String getYukoKigenStatus() {
        return yukoKigenStatus;
    }

    /**
     * Stores the argument directly, null included, and overwrites any earlier value; every setter
     * below follows the same rule, so the last call wins.
     */
    public void setCtt(String ctt) {
        this.ctt = ctt;
    }

    public void setDigitalCertificateType(String digitalCertificateType) {
        this.digitalCertificateType = digitalCertificateType;
    }

    public void setJushoJohoTeikyoDoiStatusCode(String jushoJohoTeikyoDoiStatusCode) {
        this.jushoJohoTeikyoDoiStatusCode = jushoJohoTeikyoDoiStatusCode;
    }

    public void setRiyoshaDoiShokaiUketsukeDateTime(String riyoshaDoiShokaiUketsukeDateTime) {
        this.riyoshaDoiShokaiUketsukeDateTime = riyoshaDoiShokaiUketsukeDateTime;
    }

    public void setRiyoshaDoiTorikeshiTypeCode(String riyoshaDoiTorikeshiTypeCode) {
        this.riyoshaDoiTorikeshiTypeCode = riyoshaDoiTorikeshiTypeCode;
    }

    public void setRiyoshaDoiYukoKigen(String riyoshaDoiYukoKigen) {
        this.riyoshaDoiYukoKigen = riyoshaDoiYukoKigen;
    }

    public void setSaishuShinseiDateTime(String saishuShinseiDateTime) {
        this.saishuShinseiDateTime = saishuShinseiDateTime;
    }

    public void setSeibetsuJohoTeikyoDoiStatusCode(String seibetsuJohoTeikyoDoiStatusCode) {
        this.seibetsuJohoTeikyoDoiStatusCode = seibetsuJohoTeikyoDoiStatusCode;
    }

    public void setSeinenYmdJohoTeikyoDoiStatusCode(String seinenYmdJohoTeikyoDoiStatusCode) {
        this.seinenYmdJohoTeikyoDoiStatusCode = seinenYmdJohoTeikyoDoiStatusCode;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setShimeiJohoTeikyoDoiStatusCode(String shimeiJohoTeikyoDoiStatusCode) {
        this.shimeiJohoTeikyoDoiStatusCode = shimeiJohoTeikyoDoiStatusCode;
    }

    public void setShs(String shs) {
        this.shs = shs;
    }

    public void setYukoKigenStatus(String yukoKigenStatus) {
        this.yukoKigenStatus = yukoKigenStatus;
    }
}
