/*
 * Text view that reports itself as focused at all times, so TextView behaviour that runs only
 * while focused, such as marquee scrolling, runs without real focus.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueTextView extends AppCompatTextView {
    @Override
    public boolean isFocused() {
        return true;
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarqueTextView(Context context) {
        super(context);
    }
}
