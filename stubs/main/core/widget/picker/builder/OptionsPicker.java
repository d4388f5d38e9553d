/*
 * Replacement for the options picker builder of Android-PickerView (not served): gathers the
 * look of a one-wheel picker and builds the PickerView that shows it.
 */
package core.widget.picker.builder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import core.widget.picker.view.PickerView;

public class OptionsPicker {

    /** Told the chosen index of each wheel; this picker has one, the others are 0. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View view);
    }

    public final Context context;
    public final OnOptionsSelectListener listener;
    public String titleText = "";
    public int titleSize = 18;
    public int titleBackgroundColor = Color.LTGRAY;
    public int selectedIndex;
    public int backgroundColor = Color.WHITE;
    public int contentBackgroundColor = Color.WHITE;
    public String confirmText = "OK";
    public String cancelText = "Cancel";
    public int confirmTextColor = Color.BLUE;
    public int cancelTextColor = Color.BLUE;
    public int selectedTextColor = Color.BLACK;
    public int textColor = Color.GRAY;
    /** Only the middle item would carry a label; no label is given here. */
    public boolean centerLabel;
    public boolean cyclic;
    public int outsideColor = 0x60000000;

    public OptionsPicker(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTitleText(String text) {
        titleText = text;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }

    public void setTitleBackgroundColor(int color) {
        titleBackgroundColor = color;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setContentBackgroundColor(int color) {
        contentBackgroundColor = color;
    }

    public void setConfirmText(String text) {
        confirmText = text;
    }

    public void setCancelText(String text) {
        cancelText = text;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setConfirmTextColor(int color) {
        confirmTextColor = color;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** The colour laid over the screen around the picker. */
    public void setOutsideColor(int color) {
        outsideColor = color;
    }

    public PickerView build() {
        return new PickerView(this);
    }
}
