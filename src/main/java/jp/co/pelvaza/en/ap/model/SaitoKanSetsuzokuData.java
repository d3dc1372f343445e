/*
 * Groups twelve string values for a site-to-site connection, among them ms1, ms2, ms3, shs and the
 * connection URL setuzokusakiurl. Each value is set by its own setter and stays null until then.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * サイト間接続データ: sent on to the caller's server as JSON, so the field names are the wire names.
 */
public class SaitoKanSetsuzokuData {
    private String ms1;
    private String ms3;
    private String shs;
    private String ms2;
    /**
     * setuzokusakiurl is stored without checks, and no URL parsing happens here, so any string
     * passes through as given.
     */
    private String setuzokusakiurl;
    private String epr;
    private String hav;
    private String itv;
    private String ked;
    private String ric;
    private String sfn;
    private String spm;

    public void setShs(String shs) {
        this.shs = shs;
    }

    public void setMs2(String ms2) {
        this.ms2 = ms2;
    }

    public void setSetuzokusakiurl(String setuzokusakiurl) {
        this.setuzokusakiurl = setuzokusakiurl;
    }

    public void setEpr(String epr) {
        this.epr = epr;
    }

    public void setHav(String hav) {
        this.hav = hav;
    }

    public void setItv(String itv) {
        this.itv = itv;
    }

    public void setKed(String ked) {
        this.ked = ked;
    }

    public void setRic(String ric) {
        this.ric = ric;
    }

    public void setSfn(String sfn) {
        this.sfn = sfn;
    }

    public void setSpm(String spm) {
        this.spm = spm;
    }

    public void setMs1(String ms1) {
        this.ms1 = ms1;
    }

    public void setMs3(String ms3) {
        this.ms3 = ms3;
    }
}
