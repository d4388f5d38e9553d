/*
 * Replacement for the text adapter of the WheelView library com.wx.wheelview (not served): gives
 * the text the wheel shows for each item of its data.
 */
package com.wx.wheelview.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(Context context) {
    }

    public String getText(T item) {
        return String.valueOf(item);
    }
}
