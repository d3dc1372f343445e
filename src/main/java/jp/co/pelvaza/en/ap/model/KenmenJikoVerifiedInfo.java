/*
 * Carries the four face items after the server check, together with the site connection data and
 * three results: the check URL, the check time and a boolean result. The field comments tie these
 * to eub, vtm and krs in ENBW050101010WebOutDto. There krs arrives as a string, so it has to be
 * turned into a boolean before construction.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 照合済の券面事項基本4情報 with the site connection data and the server's check result.
 */
public class KenmenJikoVerifiedInfo {
    /** 氏名 */
    private String kmShimei;
    /** 住所 */
    private String kmJusho;
    /** 生年月日 */
    private String kmSeinenYmd;
    /** 性別 */
    private String kmSeibetsu;
    /** サイト間接続データ */
    private SaitoKanSetsuzokuData saitoData;
    /** 確認URL (eub) */
    private String checkURL;
    /** 確認日時 (vtm) */
    private String checkDate;
    /** 照合結果 (krs) */
    private boolean verificationResultFlg;

    /**
     * Parameters run the four items, then site data, URL, date and flag. The four items, the URL
     * and the date are all strings, so swapping any two of them still compiles.
     */
    public KenmenJikoVerifiedInfo(String kmShimei, String kmJusho, String kmSeinenYmd, String kmSeibetsu,
                                  SaitoKanSetsuzokuData saitoData, String checkURL, String checkDate,
                                  boolean verificationResultFlg) {
        this.kmShimei = kmShimei;
        this.kmJusho = kmJusho;
        this.kmSeinenYmd = kmSeinenYmd;
        this.kmSeibetsu = kmSeibetsu;
        this.saitoData = saitoData;
        this.checkURL = checkURL;
        this.checkDate = checkDate;
        this.verificationResultFlg = verificationResultFlg;
    }

    public SaitoKanSetsuzokuData getSaitoData() {
        return saitoData;
    }

    /**
     * Each getter returns exactly what the constructor received, with no formatting and no
     * replacement of null.
     */
    public String getKmSeibetsu() {
        return kmSeibetsu;
    }

    public String getKmSeinenYmd() {
        return kmSeinenYmd;
    }

    public String getKmJusho() {
        return kmJusho;
    }

    public String getKmShimei() {
        return kmShimei;
    }
}
