/*
 * Carries the result of a latest-user-info confirmation: status codes and date-times as strings,
 * three update-type strings, shs, eub, urd and a KihonYonJoho. The class has only setters, and
 * every field is null until set.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 最新利用者情報確認結果
 */
public class SaishinRiyoshaJohoConfirmResult {
    /**
     * shs, eub and urd are stored exactly as given; no field in this class is parsed or validated.
     */
    private String shs;
    private String signCertificateType;
    private String genkyoConfirmCode;
    private String yukoKigenGireType;
    /**
     * The date-time and date fields are plain strings with no format enforced here, so any format
     * the caller passes is kept.
     */
    private String genkyoConfirmDateTime;
    /**
     * The setters for the three jLis fields are spelled setjLis..., keeping the lowercase j of the
     * field names, so callers must use that exact spelling.
     */
    private String jLisVerificationDateTime;
    private String jLisTsVerificationDateTime;
    private String jLisErrCode;
    private String shoriKeizokuKigenDate;
    /**
     * The three update-type strings are separate from kihonYonJoho; setting kihonYonJoho does not
     * change kihonYonJohoUpdateType or either serial update type.
     */
    private String kihonYonJohoUpdateType;
    private String signCertificateSerialUpdateType;
    private String userCertificateSerialUpdateType;
    private String eub;
    private String urd;
    /**
     * The setter stores the KihonYonJoho reference; it does not make a copy.
     */
    private KihonYonJoho kihonYonJoho;

    public void setKihonYonJoho(KihonYonJoho kihonYonJoho) {
        this.kihonYonJoho = kihonYonJoho;
    }

    public void setShs(String shs) {
        this.shs = shs;
    }

    public void setSignCertificateType(String signCertificateType) {
        this.signCertificateType = signCertificateType;
    }

    public void setGenkyoConfirmCode(String genkyoConfirmCode) {
        this.genkyoConfirmCode = genkyoConfirmCode;
    }

    public void setYukoKigenGireType(String yukoKigenGireType) {
        this.yukoKigenGireType = yukoKigenGireType;
    }

    public void setGenkyoConfirmDateTime(String genkyoConfirmDateTime) {
        this.genkyoConfirmDateTime = genkyoConfirmDateTime;
    }

    public void setjLisVerificationDateTime(String jLisVerificationDateTime) {
        this.jLisVerificationDateTime = jLisVerificationDateTime;
    }

    public void setjLisTsVerificationDateTime(String jLisTsVerificationDateTime) {
        this.jLisTsVerificationDateTime = jLisTsVerificationDateTime;
    }

    public void setjLisErrCode(String jLisErrCode) {
        this.jLisErrCode = jLisErrCode;
    }

    public void setShoriKeizokuKigenDate(String shoriKeizokuKigenDate) {
        this.shoriKeizokuKigenDate = shoriKeizokuKigenDate;
    }

    public void setKihonYonJohoUpdateType(String kihonYonJohoUpdateType) {
        this.kihonYonJohoUpdateType = kihonYonJohoUpdateType;
    }

    public void setSignCertificateSerialUpdateType(String signCertificateSerialUpdateType) {
        this.signCertificateSerialUpdateType = signCertificateSerialUpdateType;
    }

    public void setUserCertificateSerialUpdateType(String userCertificateSerialUpdateType) {
        this.userCertificateSerialUpdateType = userCertificateSerialUpdateType;
    }

    public void setEub(String eub) {
        this.eub = eub;
    }

    public void setUrd(String urd) {
        this.urd = urd;
    }
}
