/*
 * Holds one signed consent application. Each field has a plain getter and setter with no checks.
 * Setting a form part does not clear or change the stored signature, certificate or ctf, so
 * callers that replace a part must also set those values again.
 */
package jp.co.pelvaza.en.ap.session;

import jp.co.pelvaza.en.ap.model.ENinshoShinseishoType;

/**
 * 署名済の同意申請書: form type, the two form parts, the signature and certificate over it, and
 * the certificate type (ctf).
 */
public class AgreeForm {

    private ENinshoShinseishoType shinseishoType;
    private String shinseishoPart1;
    private String shinseishoPart2;
    /** 署名 */
    private byte[] jsDensiSmDataDssm;
    /** 署名用電子証明書 */
    private byte[] msJsDensiSms;
    private String ctf;

    public ENinshoShinseishoType getShinseishoType() {
        return shinseishoType;
    }

    public void setShinseishoType(ENinshoShinseishoType shinseishoType) {
        this.shinseishoType = shinseishoType;
    }

    public String getShinseishoPart1() {
        return shinseishoPart1;
    }

    public void setShinseishoPart1(String shinseishoPart1) {
        this.shinseishoPart1 = shinseishoPart1;
    }

    public String getShinseishoPart2() {
        return shinseishoPart2;
    }

    public void setShinseishoPart2(String shinseishoPart2) {
        this.shinseishoPart2 = shinseishoPart2;
    }

    public byte[] getJsDensiSmDataDssm() {
        return jsDensiSmDataDssm;
    }

    /**
     * The signature and certificate arrays are stored by reference, and the getters return those
     * same arrays rather than copies.
     */
    public void setJsDensiSmDataDssm(byte[] jsDensiSmDataDssm) {
        this.jsDensiSmDataDssm = jsDensiSmDataDssm;
    }

    public byte[] getMsJsDensiSms() {
        return msJsDensiSms;
    }

    public void setMsJsDensiSms(byte[] msJsDensiSms) {
        this.msJsDensiSms = msJsDensiSms;
    }

    public String getCtf() {
        return ctf;
    }

    public void setCtf(String ctf) {
        this.ctf = ctf;
    }
}
