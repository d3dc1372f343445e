/*
 * A response model for the latest user data: the basic four items with two alternative-character
 * forms, a status shs, the certificate type, the genkyo code and time, three J-LIS fields, a
 * deadline, three update-type flags, and eub and urd. Every field is a string with a getter only,
 * so any field missing from the response stays null.
 */
package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW060101050WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW060101050WebOutDto {
    private String ctt;
    /**
     * smShimei through smKwJusho match KihonYonJoho's field names. KihonYonJoho's six-argument
     * constructor takes seibetsu before seinenYmd, so copying these values across by position must
     * swap the two getters.
     */
    private String smShimei;
    private String smJusho;
    private String smSeinenYmd;
    private String smSeibetsu;
    private String smKwShimei;
    private String smKwJusho;
    private String shs;
    private String signCertificateType;
    private String genkyoConfirmCode;
    /**
     * If this code is mapped with DoiShokaiYukoKigenStatus.getType, "0" gives the in-date
     * constant, "1" the expired one, and anything else null.
     */
    private String yukoKigenGireType;
    private String genkyoConfirmDateTime;
    private String jLisVerificationDateTime;
    private String jLisTsVerificationDateTime;
    private String jLisErrCode;
    private String shoriKeizokuKigenDate;
    private String kihonYonJohoUpdateType;
    private String signCertificateSerialUpdateType;
    private String userCertificateSerialUpdateType;
    private String eub;
    private String urd;

    public String getCtt() {
        return ctt;
    }

    public String getSmShimei() {
        return smShimei;
    }

    public String getSmJusho() {
        return smJusho;
    }

    public String getSmSeinenYmd() {
        return smSeinenYmd;
    }

    public String getSmSeibetsu() {
        return smSeibetsu;
    }

    public String getSmKwShimei() {
        return smKwShimei;
    }

    public String getSmKwJusho() {
        return smKwJusho;
    }

    public String getShs() {
        return shs;
    }

    public String getSignCertificateType() {
        return signCertificateType;
    }

    public String getGenkyoConfirmCode() {
        return genkyoConfirmCode;
    }

    public String getYukoKigenGireType() {
        return yukoKigenGireType;
    }

    public String getGenkyoConfirmDateTime() {
        return genkyoConfirmDateTime;
    }

    public String getjLisVerificationDateTime() {
        return jLisVerificationDateTime;
    }

    public String getjLisTsVerificationDateTime() {
        return jLisTsVerificationDateTime;
    }

    public String getjLisErrCode() {
        return jLisErrCode;
    }

    public String getShoriKeizokuKigenDate() {
        return shoriKeizokuKigenDate;
    }

    public String getKihonYonJohoUpdateType() {
        return kihonYonJohoUpdateType;
    }

    public String getSignCertificateSerialUpdateType() {
        return signCertificateSerialUpdateType;
    }

    public String getUserCertificateSerialUpdateType() {
        return userCertificateSerialUpdateType;
    }

    public String getEub() {
        return eub;
    }

    public String getUrd() {
        return urd;
    }
}
