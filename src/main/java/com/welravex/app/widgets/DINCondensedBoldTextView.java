/*
 * Text view that replaces its typeface with the condensed bold font file from the app's assets,
 * applied in every constructor after the superclass has handled any XML attributes.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DINCondensedBoldTextView extends AppCompatTextView {
    public DINCondensedBoldTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public DINCondensedBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public DINCondensedBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    /**
     * A new Typeface is created from the asset on each construction.
     */
    private void applyFont(final Context context) {
        Typeface din = Typeface.createFromAsset(context.getAssets(), "fonts/DINCondensedBold.ttf");
        setTypeface(din);
    }
}
