/*
 * Keeps one session's public-key authentication values between steps: the KihonYonJoho, the
 * certificate, the issuer certificate, the data to sign, the signature and ctf. Every field has a
 * plain getter and setter, and each is null until set.
 */
package jp.co.pelvaza.en.ap.session;

import jp.co.pelvaza.en.ap.model.KihonYonJoho;

/**
 * 公的個人認証のデータ: basic four items, certificate, issuer certificate, signed data and
 * signature, and the certificate type (ctf).
 */
public class JpkiData {

    private KihonYonJoho kihonYonJoho;
    /**
     * The certificate arrays are stored and returned by reference, not copied.
     */
    private byte[] certificate;
    private byte[] issuerCertificate;
    /**
     * dataToSign and signature are set separately, and this class does not check that the
     * signature belongs to the data.
     */
    private byte[] dataToSign;
    private byte[] signature;
    private String ctf;

    public KihonYonJoho getKihonYonJoho() {
        return kihonYonJoho;
    }

    public void setKihonYonJoho(KihonYonJoho kihonYonJoho) {
        this.kihonYonJoho = kihonYonJoho;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public byte[] getIssuerCertificate() {
        return issuerCertificate;
    }

    public void setIssuerCertificate(byte[] issuerCertificate) {
        this.issuerCertificate = issuerCertificate;
    }

    public byte[] getDataToSign() {
        return dataToSign;
    }

    public void setDataToSign(byte[] dataToSign) {
        this.dataToSign = dataToSign;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getCtf() {
        return ctf;
    }

    public void setCtf(String ctf) {
        this.ctf = ctf;
    }
}
