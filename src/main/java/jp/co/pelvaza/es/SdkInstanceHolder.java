package jp.co.pelvaza.es;

import jp.co.pelvaza.es.model.SdkState;

/**
 * Holds a single static SdkState shared by every holder instance in the process.
 */
class SdkInstanceHolder {

    /**
     * Static, so clearInstance() or initInstance() on any holder affects all of them.
     */
    private static SdkState instance;

    protected void clearInstance() {
        instance = null;
    }

    /**
     * Returns null until initInstance is called and again after clearInstance.
     */
    protected SdkState getInstance() {
        return instance;
    }

    protected void initInstance() {
        instance = new SdkState();
    }
}
