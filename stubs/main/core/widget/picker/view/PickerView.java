/*
 * Replacement for the options picker view of Android-PickerView (not served): a dialog at the
 * bottom of the screen with a title bar (cancel, title, confirm) over one wheel; confirm tells the
 * listener the chosen index.
 */
package core.widget.picker.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import core.widget.picker.builder.OptionsPicker;

import java.util.List;

public class PickerView extends Dialog {

    private final OptionsPicker options;
    private final WheelView wheel;

    public PickerView(OptionsPicker options) {
        super(options.context);
        this.options = options;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.backgroundColor);

        wheel = new WheelView(getContext());
        wheel.setBackgroundColor(options.contentBackgroundColor);
        wheel.setTextColorCenter(options.selectedTextColor);
        wheel.setTextColorOut(options.textColor);
        wheel.setCyclic(options.cyclic);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(options.titleBackgroundColor);
        TextView cancel = text(options.cancelText, options.cancelTextColor, 16);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = text(options.titleText, Color.BLACK, options.titleSize);
        TextView confirm = text(options.confirmText, options.confirmTextColor, 16);
        confirm.setOnClickListener(v -> {
            dismiss();
            options.listener.onOptionsSelect(wheel.getCurrentItem(), 0, 0, v);
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        root.addView(wheel);
        setContentView(root);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(Color.alpha(options.outsideColor) / 255f);
    }

    private TextView text(String text, int color, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** The items of the wheel; the picker's selected index is chosen among them. */
    public void setOptions(List<?> items) {
        wheel.setItems(items);
        wheel.setCurrentItem(options.selectedIndex);
    }
}
