/*
 * Holds what was read from a residence card: the kenmen bytes, the picture and signature bytes,
 * and the addDate, address and permAppStatusCode strings. Every value comes in through the
 * constructor, and the class offers getters only.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 在留カードの読取データ
 */
public class ResidenceCardData {
    private byte[] kenmen;
    private byte[] picture;
    private byte[] signature;
    private String addDate;
    private String address;
    private String permAppStatusCode;

    public ResidenceCardData(byte[] kenmen, byte[] picture, byte[] signature, String addDate, String address, String permAppStatusCode) {
        this.kenmen = kenmen;
        this.picture = picture;
        this.signature = signature;
        this.addDate = addDate;
        this.address = address;
        this.permAppStatusCode = permAppStatusCode;
    }

    /**
     * The byte-array getters return the stored arrays themselves, so a caller that writes into one
     * changes this object's data.
     */
    public byte[] getKenmen() {
        return kenmen;
    }

    public byte[] getPicture() {
        return picture;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getAddress() {
        return address;
    }

    public String getPermAppStatusCode() {
        return permAppStatusCode;
    }
}
