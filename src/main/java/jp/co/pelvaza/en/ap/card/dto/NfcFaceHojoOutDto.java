/*
 * Holds what a read of the face-items input assist AP yields: two raw byte arrays
 * (basicDataBinary, mnBasicSignBinary) and the four items already parsed into a
 * KenmenJikoKihonYonJoho.
 */
package jp.co.pelvaza.en.ap.card.dto;

import jp.co.pelvaza.en.ap.model.KenmenJikoKihonYonJoho;

/**
 * 券面事項入力補助AP 読取結果
 */
public class NfcFaceHojoOutDto {
    private byte[] basicDataBinary;
    private byte[] mnBasicSignBinary;
    private KenmenJikoKihonYonJoho kenmenJikoKihonYonJoho;

    /**
     * Keeps both arrays and the parsed object by reference, so later changes to an array show
     * through its getter.
     */
    public NfcFaceHojoOutDto(byte[] basicDataBinary, byte[] mnBasicSignBinary, KenmenJikoKihonYonJoho kenmenJikoKihonYonJoho) {
        this.basicDataBinary = basicDataBinary;
        this.mnBasicSignBinary = mnBasicSignBinary;
        this.kenmenJikoKihonYonJoho = kenmenJikoKihonYonJoho;
    }

    public byte[] getBasicDataBinary() {
        return basicDataBinary;
    }

    public byte[] getMnBasicSignBinary() {
        return mnBasicSignBinary;
    }

    public KenmenJikoKihonYonJoho getKenmenJikoKihonYonJoho() {
        return kenmenJikoKihonYonJoho;
    }
}
