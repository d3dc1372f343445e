package jp.co.pelvaza.en.ap.model;

/**
 * 他照合区分: whether the server also checks the card against other records. Its number is sent
 * as the cDiv value.
 */
public enum ENinshoTaChkClassification {
    /** 他照合しない */
    ENINSHO_CHECK_OFF(0),
    /** 他照合する */
    ENINSHO_CHECK_ON(1);

    private final int value;

    ENinshoTaChkClassification(int value) {
        this.value = value;
    }

    /**
     * Returns the stored 0 or 1 sent as cDiv. This equals ordinal() only while the constants stay
     * in this order.
     */
    public int getInt() {
        return value;
    }
}
