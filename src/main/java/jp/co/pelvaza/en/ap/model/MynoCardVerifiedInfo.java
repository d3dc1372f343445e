/*
 * Collects the verified face data of a My Number card: text values, three image byte arrays, the
 * SaitoKanSetsuzokuData, a check flag, a reception number and a check date. The class has no
 * constructor and only setters, so each field stays null, or false for checkFlg, until its setter
 * is called.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 照合済のマイナンバーカード券面情報
 */
public class MynoCardVerifiedInfo {
    /**
     * The km-prefixed strings are independent fields, as are birthSeireki, seibetsu and
     * valiPeriodSeireki; no setter derives one value from another.
     */
    private String kmShimei;
    private String kmJusho;
    private String kmSeinenYmd;
    private String kmSeibetsu;
    private String birthSeireki;
    private String seibetsu;
    private String valiPeriodSeireki;
    /**
     * The picture setters store the array reference as passed, so later writes to the caller's
     * array show through here.
     */
    private byte[] namePic;
    private byte[] addressPic;
    private byte[] facePic;
    private SaitoKanSetsuzokuData saitoData;
    private boolean checkFlg;
    private String uketukeNumber;
    private String checkDate;

    public void setSaitoData(SaitoKanSetsuzokuData saitoData) {
        this.saitoData = saitoData;
    }

    public void setCheckFlg(boolean checkFlg) {
        this.checkFlg = checkFlg;
    }

    public void setUketukeNumber(String uketukeNumber) {
        this.uketukeNumber = uketukeNumber;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public void setBirthSeireki(String birthSeireki) {
        this.birthSeireki = birthSeireki;
    }

    public void setSeibetsu(String seibetsu) {
        this.seibetsu = seibetsu;
    }

    public void setValiPeriodSeireki(String valiPeriodSeireki) {
        this.valiPeriodSeireki = valiPeriodSeireki;
    }

    public void setNamePic(byte[] namePic) {
        this.namePic = namePic;
    }

    public void setAddressPic(byte[] addressPic) {
        this.addressPic = addressPic;
    }

    public void setFacePic(byte[] facePic) {
        this.facePic = facePic;
    }

    public void setKmShimei(String kmShimei) {
        this.kmShimei = kmShimei;
    }

    public void setKmJusho(String kmJusho) {
        this.kmJusho = kmJusho;
    }

    public void setKmSeinenYmd(String kmSeinenYmd) {
        this.kmSeinenYmd = kmSeinenYmd;
    }

    public void setKmSeibetsu(String kmSeibetsu) {
        this.kmSeibetsu = kmSeibetsu;
    }
}
