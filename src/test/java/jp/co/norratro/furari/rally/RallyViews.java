package jp.co.norratro.furari.rally;

import android.view.View;
import android.view.ViewGroup;

/** Finds views that the layouts leave without an id (the app-wide buttons). */
final class RallyViews {

    private RallyViews() {
    }

    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
