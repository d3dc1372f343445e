/*
 * Drives the rally map screen end to end under Robolectric. It opens rally 1 from a link, waits
 * for five markers, and checks the distance list starts at 浅草寺. Tapping a pin expands the bottom
 * sheet, a search cuts the markers to one, the location button moves the camera to the reported
 * fix, and the card button opens the stamp card. The private helpers reach the map and its markers
 * through reflection on private members, so they depend on the field names map and markers and the
 * method toScreen.
 */
package jp.co.norratro.furari.rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.fragment.home.StampCardFragment;
import jp.co.norratro.furari.map.MapFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppHarness {

    /**
     * Finds the map fragment inside the shown MapFragment's child fragments and reads its private
     * map field. It throws if MapFragment is not shown yet, so callers inside wait conditions must
     * catch the exception.
     */
    private GoogleMap map() throws Exception {
        SupportMapFragment f = (SupportMapFragment) shownFragment(MapFragment.class).getChildFragmentManager()
                .findFragmentById(R.id.map_view);
        // setAccessible is needed because the field is private; without it get throws
        // IllegalAccessException.
        Field field = SupportMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        return (GoogleMap) field.get(f);
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() {
        try {
            Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            return new ArrayList<>((List<Marker>) field.get(map()));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Marker titles in map order. The test expects them in the form "N. name", because it matches
     * on endsWith(". " + name).
     */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (Marker m : markers()) out.add(m.getTitle());
        return out;
    }

    /** Taps the map's view where the marker's pin is drawn. */
    private void tapMarker(String title) throws Exception {
        // toScreen is a private method that maps a LatLng to screen coordinates, returned as a
        // double[] of x then y.
        GoogleMap map = map();
        Method toScreen = GoogleMap.class.getDeclaredMethod("toScreen", LatLng.class);
        toScreen.setAccessible(true);
        // Every marker with a matching title is tapped, not only the first, so duplicate titles
        // give several taps.
        for (Marker m : markers()) {
            if (m.getTitle().equals(title)) {
                double[] p = (double[]) toScreen.invoke(map, m.getPosition());
                View view = shownFragment(MapFragment.class).getChildFragmentManager().findFragmentById(R.id.map_view).requireView();
                long t = SystemClock.uptimeMillis();
                // The touch lands 4 pixels above the projected point. A down event and an up event
                // 50 ms apart on the map fragment's view form a single tap.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p[0], (float) p[1] - 4, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) p[0], (float) p[1] - 4, 0));
            }
        }
    }

    private static List<String> distanceList(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.map_list);
        // laidOut is called for its effect on the list and its return value is ignored. Only
        // attached children are read afterwards, so the count of five depends on every row being
        // laid out.
        laidOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.checkpoint_distance_title)).getText().toString());
        }
        return out;
    }

    @Test
    public void mapShowsCheckpointsSheetSearchLocationAndCard() throws Exception {
        MainActivity activity = openLink("furari://rally/1");
        rallyDetail("浅草さんぽスタンプラリー").findViewById(R.id.rally_detail_button_checkpoint).performClick();
        // The condition first checks that MapFragment is shown. Until then markers() returns an
        // empty list, so the size check simply fails.
        idleUntil("markers", () -> shownFragment(MapFragment.class) != null && markers().size() == 5);
        // Nearest first from the user's place by 浅草寺.
        assertTrue(distanceList(activity).get(0).contains("浅草寺"));
        // One row per checkpoint, the same count as the markers.
        assertEquals(5, distanceList(activity).size());

        View sheet = activity.findViewById(R.id.map_bottom_sheet);
        // The first title in map order is tapped. Pins drawn close together can overlap, so the
        // sheet may show a different one than the tapped marker.
        tapMarker(titles().get(0));
        idleUntil("sheet", () -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        // Pins drawn close together: the sheet shows the one on top at the tapped place.
        String chosen = ((TextView) activity.findViewById(R.id.map_title)).getText().toString();
        // map_title holds the name without the "N. " prefix, so it is matched against the endings
        // of the marker titles.
        assertTrue(titles().stream().anyMatch(t -> t.endsWith(". " + chosen)));

        search("スカイツリー");
        // The search leaves a single marker, and the next line checks that it is the Skytree
        // checkpoint.
        idleUntil("one marker", () -> markers().size() == 1);
        assertTrue(titles().get(0).endsWith("東京スカイツリー展望"));

        // A fix arrives while the app listens for updates, then the user asks for the own place.
        locatedAt(35.7150, 139.7970);
        activity.findViewById(R.id.map_user_location_button).performClick();
        // map() can throw while the fragment is being set up, and that case is treated as not yet
        // enabled.
        idleUntil("my location", () -> {
            try {
                return map().isMyLocationEnabled();
            } catch (Exception e) {
                return false;
            }
        });
        // The tolerance of 0.001 degrees lets the camera target differ slightly from the 35.7150
        // fix.
        assertEquals(35.7150, map().getCameraPosition().target.latitude, 0.001);

        activity.findViewById(R.id.map_card_button).performClick();
        idleUntil("stamp card", () -> shownFragment(StampCardFragment.class) != null);
    }
}
