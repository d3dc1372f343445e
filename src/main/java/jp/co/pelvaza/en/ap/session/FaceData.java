/*
 * Keeps one session's card-face values between steps: the individual number as a String and as
 * bytes, the KenmenJikoKihonYonJoho, and three encrypted byte arrays. Every field has a plain
 * getter and setter, and each starts null.
 */
package jp.co.pelvaza.en.ap.session;

import jp.co.pelvaza.en.ap.model.KenmenJikoKihonYonJoho;

/**
 * 券面事項のデータ read through the assist AP: the individual number (text and bytes), the face
 * four items, and the encrypted number, basic data and certificate for the server.
 */
public class FaceData {

    /**
     * mnData and mnDataByte are set separately, and setting one does not update the other, so both
     * must be set if both are read.
     */
    private String mnData;
    private byte[] mnDataByte;
    private KenmenJikoKihonYonJoho kenmenJikoKihonYonJoho;
    /**
     * The encrypted arrays are stored and returned by reference, with no copy made on either side.
     */
    private byte[] encryptedMn;
    private byte[] encryptedBasicData;
    private byte[] encryptedMnBasicCert;

    public String getMnData() {
        return mnData;
    }

    public void setMnData(String mnData) {
        this.mnData = mnData;
    }

    public byte[] getMnDataByte() {
        return mnDataByte;
    }

    public void setMnDataByte(byte[] mnDataByte) {
        this.mnDataByte = mnDataByte;
    }

    public KenmenJikoKihonYonJoho getKenmenJikoKihonYonJoho() {
        return kenmenJikoKihonYonJoho;
    }

    public void setKenmenJikoKihonYonJoho(KenmenJikoKihonYonJoho kenmenJikoKihonYonJoho) {
        this.kenmenJikoKihonYonJoho = kenmenJikoKihonYonJoho;
    }

    public byte[] getEncryptedMn() {
        return encryptedMn;
    }

    public void setEncryptedMn(byte[] encryptedMn) {
        this.encryptedMn = encryptedMn;
    }

    public byte[] getEncryptedBasicData() {
        return encryptedBasicData;
    }

    public void setEncryptedBasicData(byte[] encryptedBasicData) {
        this.encryptedBasicData = encryptedBasicData;
    }

    public byte[] getEncryptedMnBasicCert() {
        return encryptedMnBasicCert;
    }

    public void setEncryptedMnBasicCert(byte[] encryptedMnBasicCert) {
        this.encryptedMnBasicCert = encryptedMnBasicCert;
    }
}
