package jp.co.norratro.furari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.FurariServer;

/**
 * The app's start (README): starts the backend stand-in, launches MainActivity under Robolectric as the enabled
 * launcher alias does, lets it run until its first screen settles, prints the texts shown and writes a screenshot.
 * Run with {@code mvn test -Dtest=StartApp}; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device has an Android id; Robolectric's settings start without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a60");
        FurariServer server = FurariServer.start(app.getString(R.string.url_lead));
        // The platform starts the app's providers before its first activity; Robolectric leaves that to the caller.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                "jp.co.norratro.furari.firebaseinitprovider");
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(app, "jp.co.norratro.furari.Icon.Regular"))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup()) {
                for (int i = 0; i < 100; i++) { // 10 s of app time and wall time: the app's requests run on OkHttp's threads
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                View screen = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : c.get().getWindow().getDecorView();
                System.out.println("Screen texts:");
                printTexts(c.get().getWindow().getDecorView());
                if (screen != c.get().getWindow().getDecorView()) {
                    System.out.println("Dialog texts (" + screen.getWidth() + "x" + screen.getHeight() + "):");
                    printTexts(screen);
                }
                View decor = c.get().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                decor.draw(canvas);
                if (screen != decor) {
                    canvas.drawARGB(0x80, 0, 0, 0);
                    int[] at = new int[2];
                    screen.getLocationOnScreen(at);
                    canvas.translate((decor.getWidth() - screen.getWidth()) / 2f, (decor.getHeight() - screen.getHeight()) / 2f);
                    screen.draw(canvas);
                }
                File out = new File("target/screenshots/start.png");
                out.getParentFile().mkdirs();
                try (FileOutputStream o = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
                }
                System.out.println("Screenshot: " + out.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
