package jp.co.pelvaza.en.ap.model;

/**
 * 券面事項の基本4情報 (read from the card's assist AP): name, address, birth date and sex.
 */
public class KenmenJikoKihonYonJoho {
    /** 氏名 */
    private String kmShimei;
    /** 住所 */
    private String kmJusho;
    /** 生年月日 */
    private String kmSeinenYmd;
    /** 性別 */
    private String kmSeibetsu;

    /**
     * The order is name, address, birth date, sex. KihonYonJoho's six-argument constructor puts
     * sex before birth date, so copying by position swaps those two.
     */
    public KenmenJikoKihonYonJoho(String kmShimei, String kmJusho, String kmSeinenYmd, String kmSeibetsu) {
        this.kmShimei = kmShimei;
        this.kmJusho = kmJusho;
        this.kmSeinenYmd = kmSeinenYmd;
        this.kmSeibetsu = kmSeibetsu;
    }

    public String getKmShimei() {
        return kmShimei;
    }

    public String getKmJusho() {
        return kmJusho;
    }

    public String getKmSeinenYmd() {
        return kmSeinenYmd;
    }

    public String getKmSeibetsu() {
        return kmSeibetsu;
    }
}
