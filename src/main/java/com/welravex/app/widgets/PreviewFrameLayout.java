/*
 * Measures itself to exactly the offered width and height, ordered so the longer side runs
 * vertically in portrait and horizontally otherwise, and lets RelativeLayout lay out its children
 * inside that size.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {

    private Context context = null;

    private double aspectRatio = 4.0 / 2.0;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int previewWidth = MeasureSpec.getSize(widthSpec);
        int previewHeight = MeasureSpec.getSize(heightSpec);

        // Keep the longer side in previewWidth.
        if (previewWidth < previewHeight) {
            int temp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = temp;
        }

        // Example: offered 1080 x 600 measures 600 wide and 1080 tall in portrait, and 1080 x 600
        // in landscape.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            super.onMeasure(MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY));

        }else{
            //横屏
            super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Zero or negative ratios throw IllegalArgumentException; setting the current ratio again
     * skips the layout request.
     */
    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0) throw new IllegalArgumentException();
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }
}
