package jp.co.pelvaza.en.ap.session;

/**
 * 特定データ: kcy, ssc, kjc and kjy of the auth start, or as set by the caller.
 */
public class TokuteiData {

    /**
     * All four start null, and the setters accept any value without checks.
     */
    private String kcy;
    private String ssc;
    private String kjc;
    private String kjy;

    public String getKcy() {
        return kcy;
    }

    public void setKcy(String kcy) {
        this.kcy = kcy;
    }

    public String getSsc() {
        return ssc;
    }

    public void setSsc(String ssc) {
        this.ssc = ssc;
    }

    public String getKjc() {
        return kjc;
    }

    public void setKjc(String kjc) {
        this.kjc = kjc;
    }

    public String getKjy() {
        return kjy;
    }

    public void setKjy(String kjy) {
        this.kjy = kjy;
    }
}
