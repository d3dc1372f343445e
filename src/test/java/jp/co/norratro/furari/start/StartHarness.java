/*
 * Lets start tests wait for a non-null value such as the shown ConfirmDialog, read its text views
 * and press its approve button.
 */
package jp.co.norratro.furari.start;

import android.widget.TextView;
import java.util.function.Supplier;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;

/** What the start tests share: waiting for a value, the shown confirm dialog's texts. */
abstract class StartHarness extends AppHarness {

    protected static <T> T await(String what, Supplier<T> value) {
        // One-slot array because a lambda cannot assign a local; it keeps the value that ended the
        // wait, so get is not called again.
        Object[] out = new Object[1];
        idleUntil(what, () -> (out[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    protected ConfirmDialog confirm() {
        return await("confirm dialog", () -> shownDialog(ConfirmDialog.class));
    }

    protected static String text(ConfirmDialog dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    protected void approve(ConfirmDialog dialog) {
        dialog.requireView().findViewById(R.id.confirm_button_approval).performClick();
        idle(100);
    }
}
