/*
 * Bundles three byte arrays read for authenticating against the assist AP (swKeyId, certKey,
 * innerKey); they are fixed at construction and returned as the same references, without copying.
 */
package jp.co.pelvaza.en.ap.card.dto;

/**
 * 券面事項入力補助AP 認証用の読取結果
 */
public class NfcFaceOutDto {
    private byte[] swKeyId;
    private byte[] certKey;
    private byte[] innerKey;

    public NfcFaceOutDto(byte[] swKeyId, byte[] certKey, byte[] innerKey) {
        this.swKeyId = swKeyId;
        this.certKey = certKey;
        this.innerKey = innerKey;
    }

    public byte[] getSwKeyId() {
        return swKeyId;
    }

    public byte[] getCertKey() {
        return certKey;
    }

    public byte[] getInnerKey() {
        return innerKey;
    }
}
