package jp.co.pelvaza.en.ap.model;

/**
 * 署名用電子証明書情報: certificate and signature read from the card (or returned by the
 * MyNaPortal app), and the data that was signed.
 */
public class SignCertInfo {
    /** 署名用電子証明書 */
    private byte[] msJsDensiSms;
    /** 署名 */
    private byte[] jsDensiSmDataDssm;
    /** 署名対象データ */
    private byte[] dataToSign;

    /**
     * Mind the argument order: certificate first, then signature, then signed data. The arrays are
     * kept as passed, not copied.
     */
    public SignCertInfo(byte[] msJsDensiSms, byte[] jsDensiSmDataDssm, byte[] dataToSign) {
        this.msJsDensiSms = msJsDensiSms;
        this.jsDensiSmDataDssm = jsDensiSmDataDssm;
        this.dataToSign = dataToSign;
    }

    public byte[] getJsDensiSmDataDssm() {
        return jsDensiSmDataDssm;
    }

    public byte[] getMsJsDensiSms() {
        return msJsDensiSms;
    }
}
