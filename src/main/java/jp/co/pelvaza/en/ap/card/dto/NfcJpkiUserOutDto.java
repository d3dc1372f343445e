/*
 * Holds a certificate, its issuer's certificate, the data that was signed and the signature as raw
 * byte arrays. NfcJpkiOutDto passes these four through its super call, so this constructor's
 * parameter order must stay in step with that call.
 */
package jp.co.pelvaza.en.ap.card.dto;

/**
 * 公的個人認証AP(利用者証明用) 読取結果
 */
public class NfcJpkiUserOutDto {
    private byte[] certificate;
    private byte[] issuerCertificate;
    private byte[] dataToSign;
    private byte[] signature;

    public NfcJpkiUserOutDto(byte[] certificate, byte[] issuerCertificate, byte[] dataToSign, byte[] signature) {
        this.certificate = certificate;
        this.issuerCertificate = issuerCertificate;
        this.dataToSign = dataToSign;
        this.signature = signature;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public byte[] getIssuerCertificate() {
        return issuerCertificate;
    }

    public byte[] getDataToSign() {
        return dataToSign;
    }

    public byte[] getSignature() {
        return signature;
    }
}
