/*
 * Checks that the system's developer-options setting blocks stamping: after the check-in question
 * is approved, the guard dialog appears, and three seconds later checkpoint 102 is still
 * unstamped.
 */
package jp.co.norratro.furari.stamp;

import static org.junit.Assert.assertFalse;

import android.provider.Settings;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsTest extends StampHarness {

    @Test
    public void developerOptionsOnRefusesStampingWithTheGuardDialog() throws Exception {
        unstamp("102");
        openStampCard(35.714765, 139.796655);
        // The setting is switched on after the card opens and before the stamp button is tapped,
        // so it is read when the check-in is attempted.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        tapStampButton("浅草寺");
        idleUntil("check-in question", () -> shownDialog(ConfirmDialog.class) != null);
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        // The guard dialog is recognised by the app's own string resource text272 rather than by
        // literal text.
        idleUntil("guard dialog", () -> shown(ConfirmDialog.class, app.getString(R.string.text272)));
        idle(3000);
        assertFalse(stamped("102"));
    }
}
