/*
 * Holds residence card data after verification: the six values of ResidenceCardData, plus the
 * SaitoKanSetsuzokuData, the reception number, the check date and the check flag. Unlike
 * ResidenceCardData, each value has its own setter, so it stays null, or false for checkFlg, until
 * set.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 照合済の在留カード情報
 */
public class ZairyuCardVerifiedInfo {
    private byte[] kenmen;
    private byte[] picture;
    private String addDate;
    private String address;
    private String permAppStatusCode;
    private byte[] signature;
    private SaitoKanSetsuzokuData saitoData;
    private String uketukeNumber;
    private String checkDate;
    private boolean checkFlg;

    public void setSaitoData(SaitoKanSetsuzokuData saitoData) {
        this.saitoData = saitoData;
    }

    public void setUketukeNumber(String uketukeNumber) {
        this.uketukeNumber = uketukeNumber;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public void setCheckFlg(boolean checkFlg) {
        this.checkFlg = checkFlg;
    }

    /**
     * The byte-array setters store the reference as given, with no copy, so later writes to the
     * caller's array show through here.
     */
    public void setKenmen(byte[] kenmen) {
        this.kenmen = kenmen;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPermAppStatusCode(String permAppStatusCode) {
        this.permAppStatusCode = permAppStatusCode;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
}
