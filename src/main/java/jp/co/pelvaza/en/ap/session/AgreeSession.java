package jp.co.pelvaza.en.ap.session;

/**
 * 同意セッション: whether the latest user info was confirmed, and the signed agree form.
 */
public class AgreeSession {

    /**
     * Starts false for a new session.
     */
    private boolean latestInfoConfirmed;
    /**
     * Final, so getAgreeForm always returns this same object. Changes made through it alter this
     * session's form.
     */
    private final AgreeForm agreeForm = new AgreeForm();

    public boolean isLatestInfoConfirmed() {
        return latestInfoConfirmed;
    }

    public void setLatestInfoConfirmed(boolean latestInfoConfirmed) {
        this.latestInfoConfirmed = latestInfoConfirmed;
    }

    public AgreeForm getAgreeForm() {
        return agreeForm;
    }
}
