/*
 * Immutable pair of an activity result code and its returned Intent, built in onActivityResult and
 * read back through its two getters.
 */
package jp.co.pelvaza.en.ap.activity;

import android.content.Intent;

public final class ActivityResultData {
    private final int resultCode;
    private final Intent intent;

    public ActivityResultData(int resultCode, Intent intent) {
        this.resultCode = resultCode;
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getResultCode() {
        return resultCode;
    }
}
