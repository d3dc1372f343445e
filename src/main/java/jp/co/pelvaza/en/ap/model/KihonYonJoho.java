/*
 * A mutable holder for the basic four items and two alternative-character forms. It can be built
 * empty and filled by setters, or built in one go with the six-argument constructor.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 基本4情報 (name, address, birth date, sex and their alternative-character forms).
 */
public class KihonYonJoho {
    private String smShimei;
    private String smJusho;
    private String smSeinenYmd;
    private String smSeibetsu;
    private String smKwShimei;
    private String smKwJusho;

    /**
     * Leaves all six fields null until the setters run.
     */
    public KihonYonJoho() {
    }

    /**
     * Arguments run name, address, sex, birth date, then the two alternative forms, so seibetsu
     * comes before seinenYmd, unlike the field order. Passing values in field order silently swaps
     * sex and birth date.
     */
    public KihonYonJoho(String smShimei, String smJusho, String smSeibetsu, String smSeinenYmd, String smKwShimei, String smKwJusho) {
        this.smShimei = smShimei;
        this.smJusho = smJusho;
        this.smSeibetsu = smSeibetsu;
        this.smSeinenYmd = smSeinenYmd;
        this.smKwShimei = smKwShimei;
        this.smKwJusho = smKwJusho;
    }

    public void setSmShimei(String smShimei) {
        this.smShimei = smShimei;
    }

    public void setSmJusho(String smJusho) {
        this.smJusho = smJusho;
    }

    public void setSmSeinenYmd(String smSeinenYmd) {
        this.smSeinenYmd = smSeinenYmd;
    }

    public void setSmSeibetsu(String smSeibetsu) {
        this.smSeibetsu = smSeibetsu;
    }

    public void setSmKwShimei(String smKwShimei) {
        this.smKwShimei = smKwShimei;
    }

    public void setSmKwJusho(String smKwJusho) {
        this.smKwJusho = smKwJusho;
    }
}
