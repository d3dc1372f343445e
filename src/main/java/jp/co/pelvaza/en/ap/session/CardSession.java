package jp.co.pelvaza.en.ap.session;

/**
 * カードセッション: values from the auth start (ksm, ryd), the card status, and the data read
 * from the card. The three data parts are created with the session.
 */
public class CardSession {

    /** 機能種別 (app type such as "MC11" or "MP01") */
    private String ksm;
    /** 利用者電子証明書種別 */
    private String ryd;
    /** 処理状態 */
    private String statusCode;
    /** セッション鍵 */
    private byte[] sessionKey;
    /** ワンタイム */
    private boolean oneTime;
    /** ms2 */
    private String ms2;

    /**
     * Created once and never replaced, so the getters return the same objects for the life of the
     * session.
     */
    private final TokuteiData tokuteiData = new TokuteiData();
    private final JpkiData jpkiData = new JpkiData();
    private final FaceData faceData = new FaceData();

    public String getKsm() {
        return ksm;
    }

    public void setKsm(String ksm) {
        this.ksm = ksm;
    }

    /**
     * アプリ種別. The server sends it as "ksm" (auth start and restoreSession), the only place it
     * is set, so it is read from there.
     */
    public String getAppType() {
        // Same value as getKsm, so every setKsm call also changes the app type.
        return ksm;
    }

    public String getRyd() {
        return ryd;
    }

    public void setRyd(String ryd) {
        this.ryd = ryd;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        // The key array is stored as passed. Clearing or changing the caller's array changes this
        // one too.
        this.sessionKey = sessionKey;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    /**
     * Starts false until set.
     */
    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public String getMs2() {
        return ms2;
    }

    public void setMs2(String ms2) {
        this.ms2 = ms2;
    }

    public TokuteiData getTokuteiData() {
        return tokuteiData;
    }

    public JpkiData getJpkiData() {
        return jpkiData;
    }

    public FaceData getFaceData() {
        return faceData;
    }
}
