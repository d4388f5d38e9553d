/*
 * Wraps one content child declared in XML and adds a loading view on top of it. The loading view
 * is inflated in the constructor from a layout attribute. Once inflation finishes, it is hidden,
 * added as the last child and cached by its layout id.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;

public class LoadingView extends FrameLayout {

    private View loadingView;
    private LayoutInflater inflater;

    private SparseArray<View> viewCache;

    private int contentLayoutId;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewCache=new SparseArray<>();
        TypedArray typedArray=context.obtainStyledAttributes(attrs,StyleableAttrs.layout_loading);
        contentLayoutId=typedArray.getResourceId(0, R.layout.layout_loading_empty);
        contentLayoutId=typedArray.getResourceId(1, R.layout.layout_loading);

        inflater=LayoutInflater.from(getContext());

        typedArray.recycle();

        // Inflated without a parent, so the root's layout_ attributes are not applied and addView
        // later gives it default FrameLayout params.
        loadingView =inflater.inflate(contentLayoutId,null);
    }
    public void setOnRetryClickListener(OnClickListener listener){

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At least one child must be declared in XML, or inflation fails with this exception.
        if (getChildCount()<1){
            throw  new RuntimeException("content view can not be null");
        }
        getChildAt(0);
        if(loadingView.getVisibility()!=GONE){
            loadingView.setVisibility(GONE);
        }
        // Added after the XML children, so when it is made visible it draws above the content.
        addView(loadingView);

        // Cached under the layout id it was inflated from.
        viewCache.put(contentLayoutId,loadingView);

    }
}
