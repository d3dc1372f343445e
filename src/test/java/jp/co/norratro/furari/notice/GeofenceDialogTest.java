/*
 * Launches a fresh install placed in Asakusa with background location denied. It passes the terms
 * dialog, opens the first screen and skips registration, then expects the background-location
 * question. The terms WebView's page-finished callback is fired by hand, since Robolectric's
 * WebView loads nothing by itself.
 */
package jp.co.norratro.furari.notice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.RegistrationDialog;
import jp.co.norratro.furari.dialog.TermsDialog;
import jp.co.norratro.furari.fragment.first.LoginFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeofenceDialogTest extends AppHarness {

    @Test
    public void aNewUserWithoutBackgroundLocationIsAskedOnce() throws Exception {
        locatedAt(35.7148, 139.7967);
        // Denying the background permission before launch is what makes the app ask for it after
        // registration.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity activity = launch();
        idleUntil("terms", () -> shownDialog(TermsDialog.class) != null);
        android.webkit.WebView terms = shownDialog(TermsDialog.class).requireView().findViewById(R.id.terms_web);
        shadowOf(terms).getWebViewClient().onPageFinished(terms, terms.getUrl());
        shownDialog(TermsDialog.class).requireView().findViewById(R.id.terms_button).performClick();
        idleUntil("first screen", () -> shownFragment(LoginFragment.class) != null);
        activity.findViewById(R.id.login_first_button).performClick();
        idleUntil("registration", () -> shownDialog(RegistrationDialog.class) != null);
        shownDialog(RegistrationDialog.class).requireView().findViewById(R.id.registration_button_skip).performClick();
        // Only the first eight characters of text208 are looked for in the joined dialog texts.
        // The match therefore needs only the opening of that resource, and substring throws if the
        // resource is shorter than eight characters.
        idleUntil("background location asked", () -> shownDialog(ConfirmDialog.class) != null
                && String.join("", texts(shownDialog(ConfirmDialog.class).requireView()))
                        .contains(activity.getString(R.string.text208).substring(0, 8)));
    }
}
