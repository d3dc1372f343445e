/*
 * Tests that walk TARO from My page through the push, language, location and app-information
 * screens. Each screen must show its state, and the language and location buttons must launch
 * their matching system settings intents. The from helper pops back to My page before opening each
 * next screen, so the screens are visited one at a time in a fixed order after the push screen.
 */
package jp.co.norratro.furari.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.fragment.mypage.LangFragment;
import jp.co.norratro.furari.fragment.mypage.MyPageFragment;
import jp.co.norratro.furari.fragment.others.AppInformationFragment;
import jp.co.norratro.furari.fragment.others.GeofenceSettingFragment;
import jp.co.norratro.furari.fragment.others.PushuNotificationSettingFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {

    private MainActivity activity;

    /**
     * Needs a screen stacked over My page. It pops that screen, waits for MyPageFragment, waits
     * for loading through the harness, taps the given row, waits for the target fragment and then
     * idles 300 ms so its views are filled.
     */
    private void from(int row, Class<? extends androidx.fragment.app.Fragment> screen) {
        activity.getSupportFragmentManager().popBackStackImmediate();
        idleUntil("My page", () -> shownFragment(MyPageFragment.class) != null);
        loaded();
        activity.findViewById(row).performClick();
        idleUntil(screen.getSimpleName(), () -> shownFragment(screen) != null);
        idle(300);
    }

    /**
     * Reads a view's text; throws ClassCastException if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pushLanguageLocationAndAppInformationScreensShowTheirState() throws Exception {
        activity = atMyPage(TARO);
        activity.findViewById(R.id.my_page_push).performClick();
        // The wait also needs list rows, because the toggle is taken from the first child of the
        // list.
        idleUntil("push settings", () -> shownFragment(PushuNotificationSettingFragment.class) != null
                && ((RecyclerView) activity.findViewById(R.id.push_notification_setting_list)).getChildCount() > 0);
        SwitchCompat toggle = ((RecyclerView) activity.findViewById(R.id.push_notification_setting_list)).getChildAt(0)
                .findViewById(R.id.push_notification_setting_toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // Turning off the first row's switch must reach the server as push "0" on TARO's join "1",
        // and the test polls until the store shows it.
        idleUntil("push off at the server", () -> "0".equals(server.store.usersByUuid.get(TARO).joins.get("1").push));

        from(R.id.my_page_language, LangFragment.class);
        assertTrue(text(R.id.lang_setting).length() > 0);
        activity.findViewById(R.id.lang_button).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from its own button tap.
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        from(R.id.my_page_gps, GeofenceSettingFragment.class);
        assertEquals(activity.getString(R.string.text212), text(R.id.geofence_text));
        activity.findViewById(R.id.geofence_button).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        from(R.id.my_page_version, AppInformationFragment.class);
        List<String> shown = texts(activity.findViewById(R.id.container));
        // The device model may appear among all container texts or within the model field, and
        // either passes.
        assertTrue(shown.toString(), shown.contains(android.os.Build.MODEL) || text(R.id.app_information_model).contains(android.os.Build.MODEL));
    }
}
