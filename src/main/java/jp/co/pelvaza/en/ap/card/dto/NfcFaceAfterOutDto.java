/*
 * Holds the result of reading a card after verification: the mnData value as text and as bytes, a
 * KenmenJikoKihonYonJoho object, and three encrypted byte arrays, all set once in the constructor
 * and read through getters with no setters.
 */
package jp.co.pelvaza.en.ap.card.dto;

import jp.co.pelvaza.en.ap.model.KenmenJikoKihonYonJoho;

/**
 * 券面事項入力補助AP 照合後の読取結果
 */
public class NfcFaceAfterOutDto {
    private String mnData;
    private byte[] mnDataByte;
    private KenmenJikoKihonYonJoho kenmenJikoKihonYonJoho;
    private byte[] encryptedMn;
    private byte[] encryptedBasicData;
    private byte[] encryptedMnBasicCert;

    /**
     * Arguments are stored as given, with no null checks or copying, and the getters hand back the
     * same array references, so changing a returned array changes the data held here.
     */
    public NfcFaceAfterOutDto(String mnData, byte[] mnDataByte, KenmenJikoKihonYonJoho kenmenJikoKihonYonJoho, byte[] encryptedMn, byte[] encryptedBasicData, byte[] encryptedMnBasicCert) {
        this.mnData = mnData;
        this.mnDataByte = mnDataByte;
        this.kenmenJikoKihonYonJoho = kenmenJikoKihonYonJoho;
        this.encryptedMn = encryptedMn;
        this.encryptedBasicData = encryptedBasicData;
        this.encryptedMnBasicCert = encryptedMnBasicCert;
    }

    public String getMnData() {
        return mnData;
    }

    public byte[] getMnDataByte() {
        return mnDataByte;
    }

    public KenmenJikoKihonYonJoho getKenmenJikoKihonYonJoho() {
        return kenmenJikoKihonYonJoho;
    }

    public byte[] getEncryptedMn() {
        return encryptedMn;
    }

    public byte[] getEncryptedBasicData() {
        return encryptedBasicData;
    }

    public byte[] getEncryptedMnBasicCert() {
        return encryptedMnBasicCert;
    }
}
