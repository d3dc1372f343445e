/*
 * A response model with six strings and getters only: ctt and ms2, as in the 000101010 model, plus
 * shs, sky, cik and cvv. Any field a response lacks stays null.
 */
package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW010101030WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW010101030WebOutDto {
    private String ctt;
    private String ms2;
    private String shs;
    private String sky;
    private String cik;
    private String cvv;

    public String getCtt() {
        return ctt;
    }

    public String getMs2() {
        return ms2;
    }

    public String getShs() {
        return shs;
    }

    public String getSky() {
        return sky;
    }

    public String getCik() {
        return cik;
    }

    public String getCvv() {
        return cvv;
    }
}
