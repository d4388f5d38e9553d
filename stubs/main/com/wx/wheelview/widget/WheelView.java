/*
 * Replacement for the WheelView of the library com.wx.wheelview (not served): a wheel of text
 * items with a style (colours and sizes of the middle and the other items) and a skin, built on
 * the picker's wheel com.contrarywind.view.WheelView; it tells its listener the item it settles on.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends com.contrarywind.view.WheelView {

    public enum Skin {
        Holo, None
    }

    public static class WheelViewStyle {
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        /** In pixels. */
        public float textSize;
        public float selectedTextSize;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }

    private ArrayWheelAdapter<T> adapter = new ArrayWheelAdapter<>(getContext());
    private List<T> data;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setWheelData(List<T> data) {
        this.data = data;
        setItems(data);
    }

    public void setSelection(int position) {
        setCurrentItem(position);
    }

    public void setStyle(WheelViewStyle style) {
        textColorOut = style.textColor;
        textColorCenter = style.selectedTextColor;
        if (style.textSize > 0 && style.selectedTextSize > 0) {
            textSizeOut = style.textSize;
            textSizeCenter = style.selectedTextSize;
        }
        requestLayout();
        invalidate();
    }

    /** Holo draws lines above and below the middle item, None draws none. */
    public void setSkin(Skin skin) {
        dividerColor = skin == Skin.Holo ? textColorOut : Color.TRANSPARENT;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        setOnItemSelectedListener(index -> listener.onItemSelected(index, data.get(index)));
    }

    @Override
    protected String getItemText(int index) {
        return adapter.getText(data.get(index));
    }
}
