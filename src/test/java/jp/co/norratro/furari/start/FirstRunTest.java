/*
 * Follows a first launch with no stored user, through the terms dialog, the login-first screen and
 * the registration dialog. The registration dialog must refuse an empty age before it registers
 * anyone. Afterwards the test checks that the server holds a user with the chosen age and a key
 * for its uuid. It also checks that both local files exist and how the badges look on Top.
 */
package jp.co.norratro.furari.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.RegistrationDialog;
import jp.co.norratro.furari.dialog.TermsDialog;
import jp.co.norratro.furari.fragment.home.TopFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends StartHarness {

    @Test
    public void firstRunConsentsRegistersAndReachesTop() {
        locatedAt(35.7148, 139.7967);
        MainActivity activity = launch();
        TermsDialog terms = await("terms", () -> shownDialog(TermsDialog.class));
        WebView web = terms.requireView().findViewById(R.id.terms_web);
        // Robolectric's WebView loads no page, so the client's finish callback is fired by hand
        // with the URL it was given before the terms button is tapped.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        terms.requireView().findViewById(R.id.terms_button).performClick();

        View start = await("login-first screen", () -> activity.findViewById(R.id.login_first_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_login_first).getVisibility());
        start.performClick();
        RegistrationDialog registration = await("registration", () -> shownDialog(RegistrationDialog.class));
        View form = registration.requireView();

        // No age: refused with text98, the form stays.
        form.findViewById(R.id.registration_button_approval).performClick();
        ConfirmDialog refused = confirm();
        assertEquals(activity.getString(R.string.text98), text(refused, R.id.confirm_text_body));
        approve(refused);
        assertNotNull(shownDialog(RegistrationDialog.class));

        form.findViewById(R.id.registration_button_age).performClick();
        ((ListView) form.findViewById(R.id.registration_list)).performItemClick(null, 19, 19);
        assertEquals("20", ((TextView) form.findViewById(R.id.registration_text_age)).getText().toString());
        form.findViewById(R.id.registration_button_approval).performClick();

        await("Top", () -> shownFragment(TopFragment.class));
        // The test never learns the new user's uuid, so it finds the user by the age just chosen.
        Store.User user = server.store.users.stream().filter(u -> "20".equals(u.age)).findFirst().orElseThrow();
        assertTrue(server.store.keys.containsKey(user.uuid));
        assertTrue(new File(app.getFilesDir(), "furariUUID.obj").exists());
        assertTrue(new File(app.getFilesDir(), "furariNewKey.obj").exists());
        // Waits for the main layout to show before its visibility and the badges are read.
        idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout).getVisibility());
        assertNull(badge(1));
        assertNotNull(badge(2));
    }
}
