package jp.co.pelvaza.es;

import jp.co.pelvaza.es.model.ScreenState;

/**
 * Holds a single static ScreenState shared by every holder instance in the process.
 */
class SdkInstanceHolder {

    /**
     * Static, so clear() or createInstance() on any holder affects all of them.
     */
    private static ScreenState instance;

    protected void clear() {
        instance = null;
    }

    /**
     * Returns null until createInstance is called and again after clear.
     */
    protected ScreenState getInstance() {
        return instance;
    }

    protected void createInstance() {
        instance = new ScreenState();
    }
}
