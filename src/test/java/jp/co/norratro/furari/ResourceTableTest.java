package jp.co.norratro.furari;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    /** Every id of the committed R.java resolves, in the resource table Robolectric loaded, to that type and name. */
    @Test
    public void committedRMatchesLoadedResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> missing = new ArrayList<>();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field f : type.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                int found = res.getIdentifier(f.getName(), type.getSimpleName(), "jp.co.norratro.furari");
                if (found == 0) {
                    missing.add(type.getSimpleName() + "/" + f.getName());
                    continue;
                }
                assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), found);
                checked++;
            }
        }
        assertEquals("names of R.java with no resource", "[]", missing.toString());
        assertEquals(1505, checked);
        assertEquals("FURARI", res.getString(R.string.app_name));
    }
}
