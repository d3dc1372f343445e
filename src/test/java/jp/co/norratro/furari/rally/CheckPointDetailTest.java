/*
 * Robolectric tests that take MainActivity from the top screen's second tab to a joined rally's
 * stamp card and open the 雷門 check-point detail, then check what that screen shows and does.
 * openKaminarimon walks that path and waits on each screen before touching the next.
 * couponUseButton finds the coupon pager's use button and returns null while no detail fragment is
 * shown, so it can serve as a wait condition. The first test covers the detail rows, the share
 * chooser, using a coupon, and choosing a photo that must reach MediaStore and the server's store.
 * The second test checks that the coupon button still works after the activity is recreated.
 */
package jp.co.norratro.furari.rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.customview.ShareButton;
import jp.co.norratro.furari.dialog.BottomSheetDialog;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.CouponDialog;
import jp.co.norratro.furari.fragment.home.CheckPointDetailFragment;
import jp.co.norratro.furari.fragment.home.StampCardFragment;
import jp.co.norratro.furari.recyclerview.StampCardRecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CheckPointDetailTest extends AppHarness {

    /** From Top's joined rallies to the stamp card, then 雷門's detail. */
    private MainActivity openKaminarimon() throws Exception {
        MainActivity activity = atTop(TARO);
        // The fixed wait gives the top screen time before its tab layout is used.
        idle(1500);
        ((TabLayout) activity.findViewById(R.id.top_tab_layout)).getTabAt(1).select();
        // Tab index 1 is the second tab, and its stamp card button is only looked up once it
        // exists.
        idleUntil("participated", () -> activity.findViewById(R.id.participated_button_stamp_card) != null);
        activity.findViewById(R.id.participated_button_stamp_card).performClick();
        idleUntil("card", () -> shownFragment(StampCardFragment.class) != null);
        StampCardRecyclerView card = activity.findViewById(R.id.stamp_card_list);
        // Index 1 is the row that is checked and clicked, so at least two children must be laid
        // out and that row must already show its name.
        idleUntil("rows", () -> card.getChildCount() > 1 && texts(card.getChildAt(1)).contains("1. 雷門"));
        card.getChildAt(1).performClick();
        // The condition needs both the fragment and the name in its view, since the fragment can
        // be shown before its text is filled in.
        idleUntil("雷門", () -> shownFragment(CheckPointDetailFragment.class) != null
                && texts(shownFragment(CheckPointDetailFragment.class).requireView()).contains("雷門"));
        return activity;
    }

    /** The shown detail's coupon use button, once its page is there. */
    private View couponUseButton() {
        CheckPointDetailFragment detail = shownFragment(CheckPointDetailFragment.class);
        // The search is limited to the coupon pager, so only a use button inside a coupon page
        // counts.
        return detail == null ? null : detail.requireView().findViewById(R.id.checkpoint_detail_coupon_pager).findViewById(R.id.swipe_use_button);
    }

    @Test
    public void detailRowsCouponUseAndChosenPhoto() throws Exception {
        // The camera permission is granted before the detail opens, and the photo step later taps
        // the camera button.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = openKaminarimon();
        View view = shownFragment(CheckPointDetailFragment.class).requireView();

        assertTrue(texts(view.findViewById(R.id.checkpoint_detail_erea_layout)).contains("東京都台東区浅草2-3-1"));
        assertTrue(texts(view.findViewById(R.id.checkpoint_detail_time_layout)).contains("終日"));
        assertEquals(View.GONE, view.findViewById(R.id.checkpoint_detail_tel_layout).getVisibility());
        // Only at least one page is required, not an exact count.
        assertTrue(((ViewPager2) view.findViewById(R.id.checkpoint_detail_view_pager)).getAdapter().getItemCount() >= 1);

        // This takes the first ShareButton anywhere in the window, and getNextStartedActivity
        // removes each started intent from the queue as it is polled, until one is a chooser.
        first(activity.getWindow().getDecorView(), ShareButton.class).performClick();
        idleUntil("share", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });

        idleUntil("coupon page", () -> couponUseButton() != null);
        couponUseButton().performClick();
        idleUntil("coupon dialog", () -> shownDialog(CouponDialog.class) != null);
        shownDialog(CouponDialog.class).requireView().findViewById(R.id.coupon_ok_button).performClick();
        // This waits on the server's store first, so the badge is only checked after the use has
        // been recorded there.
        idleUntil("coupon used", () -> server.store.usersByUuid.get(TARO).couponUses.containsKey("101:1011"));
        idleUntil("used badge", () -> {
            View badge = shownFragment(CheckPointDetailFragment.class).requireView()
                    .findViewById(R.id.checkpoint_detail_coupon_pager).findViewById(R.id.swipe_badge);
            return badge != null && badge.getVisibility() == View.VISIBLE;
        });

        // The photo: camera button, "from the folder", the picker's answer comes back as request 17.
        view = shownFragment(CheckPointDetailFragment.class).requireView();
        view.findViewById(R.id.checkpoint_detail_camera_button).performClick();
        idleUntil("photo sheet", () -> shownDialog(BottomSheetDialog.class) != null);
        shownDialog(BottomSheetDialog.class).requireView().findViewById(R.id.confirm_bottom_select_02).performClick();
        // The picker's intent is kept so the result can later be delivered to the same request.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(17, picker.requestCode);
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8×8 PNG gives the picker a real image file that the app can read and copy.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The app copies the picture into MediaStore (API 30+): its insert takes the id after this one, whose stream is caught.
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Uri item = ContentUris.withAppendedId(images, ContentUris.parseId(activity.getContentResolver().insert(images, new ContentValues())) + 1);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Bytes the app writes to that item land in the buffer, which the last assertion requires
        // to be non-empty.
        shadowOf(activity.getContentResolver()).registerOutputStream(item, copy);
        // This answers the picker with RESULT_OK and the temp file's URI as the chosen picture.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idleUntil("confirm", () -> shownDialog(ConfirmDialog.class) != null);
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        // The path stored for check point "101" must be the MediaStore item the app inserted, not
        // the temp file.
        idleUntil("saved", () -> item.toString().equals(server.store.usersByUuid.get(TARO).nativePaths.get("101")));
        assertTrue(copy.size() > 0);
    }

    /** After recreation the coupon pages come back from the pager's saved state, and their use button still works. */
    @Test
    public void aRecreatedDetailsCouponStillOpens() throws Exception {
        openKaminarimon();
        // The activity is recreated while the detail is on screen.
        controller.recreate();
        // This waits again, because the pages are rebuilt only after recreation.
        idleUntil("coupon page", () -> couponUseButton() != null);
        couponUseButton().performClick();
        idleUntil("coupon dialog", () -> shownDialog(CouponDialog.class) != null);
    }
}
