// Stand-in for com.google.maps.android.ui.IconGenerator of the Maps SDK for Android Utility Library
// (android-maps-utils), which is not in the build: draws a content view on a background into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
    private final Context context;
    private final FrameLayout container;
    private View contentView;

    public IconGenerator(Context context) {
        this.context = context;
        // The default view is a bare TextView with no background, unlike the library's
        // speech-bubble layout.
        this.container = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setId(textId());
        setContentView(text);
    }

    /** The view drawn in the icon; its TextView with the id amu_text (if any) receives makeIcon's text. */
    public void setContentView(View view) {
        container.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        contentView = view;
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    public Bitmap makeIcon(CharSequence text) {
        View textView = contentView.findViewById(textId());
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(container.getMeasuredWidth(), 1);
        int height = Math.max(container.getMeasuredHeight(), 1);
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int textId() {
        int id = context.getResources().getIdentifier("amu_text", "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }
}
