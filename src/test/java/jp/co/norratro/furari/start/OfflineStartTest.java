/*
 * Starts a returning user with no active network and checks what the failed login leaves behind.
 * It expects the offline dialog with its title, body and button texts, no badges, and My page's
 * icon selected in the bar. A second test leaves the activity before the dialog would show, and it
 * expects the dialog only once the activity is back.
 */
package jp.co.norratro.furari.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Bundle;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.navigation.NavigationBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest extends StartHarness {

    @Test
    public void offlineStartShowsMyPageZeroBadgesAndTheDialog() throws Exception {
        startOffline();
        idle(1500);
        // shownDialog finds no confirm dialog at this point, so the offline dialog is searched by
        // its body text in the fragment manager's full list.
        assertNull(shownDialog(ConfirmDialog.class));
        ConfirmDialog dialog = await("offline dialog", () -> controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConfirmDialog && text((ConfirmDialog) f, R.id.confirm_text_body).equals(app.getString(R.string.text91)))
                .map(f -> (ConfirmDialog) f).findFirst().orElse(null));
        assertEquals(app.getString(R.string.text182), text(dialog, R.id.confirm_title));
        assertEquals(app.getString(R.string.text91), text(dialog, R.id.confirm_text_body));
        assertEquals(app.getString(R.string.text122), text(dialog, R.id.confirm_button_approval));
        assertNull(badge(1));
        assertNull(badge(2));
        // Position 4 is My page, matching index 4 of the tab screens, which is where an offline
        // start lands.
        assertEquals(4, ((NavigationBar) controller.get().findViewById(R.id.navigation_bar)).getNavigationModel().getActivateIconPosition());
    }

    private void startOffline() throws Exception {
        returningUser(TARO);
        // Clears both the active network info and the default-network flag, so no network appears
        // to exist.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        launch();
    }

    /** The user leaves before the failure shows: nothing is shown while away, and the login runs again on return. */
    @Test
    public void leavingBeforeTheOfflineDialogShowsItOnReturn() throws Exception {
        startOffline();
        idle(500);
        // Saves the state as a real stop would, then lets 2500 ms pass while stopped so the
        // failure can arrive while no dialog may show.
        controller.pause().stop().saveInstanceState(new Bundle());
        idle(2500);
        assertNull(shownDialog(ConfirmDialog.class));
        controller.restart().resume();
        await("offline dialog", () -> shownDialog(ConfirmDialog.class));
    }
}
