/*
 * A DialogFragment that drops a full-width panel from the top of the screen with a title bar and a
 * three-column grid of sport types. The constructor with arguments captures the context, the
 * current type, the listener and the status bar height. onCreateView then builds the dialog
 * content from those fields, and onCreate closes the fragment when no listener is present. The
 * entry equal to the current type is pre-checked, and tapping an entry passes its type string to
 * the listener without closing the dialog.
 */
package com.welravex.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;

import com.welravex.app.R;
import com.welravex.app.adapter.SportTypeAdapter;
import com.welravex.app.decoration.SpaceItemDecoration;
import com.welravex.app.bean.SportTypeAdapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动类型选择
 */
public class SportTypeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by the constructor with arguments; with the no-argument constructor this stays
     * null, like the other fields.
     */
    private Context context;

    private OnSportTypeSelectedListener listener;

    private String currentType;

    /**
     * Measured once in the constructor and used as the title bar's top margin, so the bar sits
     * below the status bar.
     */
    private int statusBarHeight;

    public interface OnSportTypeSelectedListener {
        void onSelected(String type);
    }

    /**
     * Used by the framework when it recreates the dialog (rotation, process restore); the
     * screen's listener is gone then, so the dialog closes.
     */
    public SportTypeDialog() {
    }

    /**
     * All four fields must be set here, since onCreateView reads them and creates no defaults.
     */
    public SportTypeDialog(Activity context, String currentType, OnSportTypeSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.currentType = currentType;
        this.statusBarHeight = ImmersionBar.getStatusBarHeight(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null listener means the fragment was created without arguments. Turning off
        // showsDialog and dismissing closes it before any content is built.
        if (listener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is built only when the base returns no view and a listener exists. The
        // listener check matches onCreate, which dismisses in that case.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null && listener != null) {
            // Content goes straight into the dialog; the fragment itself still returns no view
            View content = inflater.inflate(R.layout.dialog_select_sport_type, container, false);
            // getDialog() must already exist here, and the no-title request must come before
            // setContentView.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setContentView(content);
            getDialog().setCanceledOnTouchOutside(true);
            setCancelable(true);
            // Makes the status bar icons dark for this fragment's window.
            ImmersionBar screenUtil = ImmersionBar.with(this);
            screenUtil.statusBarDarkFont(true);
            screenUtil.init();

            Window window = getDialog().getWindow();
            if (window != null) {
                // Top gravity with full width and wrap-content height places the panel under the
                // status bar, and the slide animation plays from there.
                window.setGravity(Gravity.TOP);
                window.setBackgroundDrawable(null);
                window.setWindowAnimations(R.style.dialog_view_slide_anim);
                window.setDimAmount(0.5f);

                WindowManager.LayoutParams wl = window.getAttributes();
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wl);
            }

            RecyclerView recyclerView = content.findViewById(R.id.dialog_select_sport_type_recyclerView);
            RelativeLayout titleBar = content.findViewById(R.id.dialog_select_sport_type_rel);
            ImageView back = content.findViewById(R.id.dialog_select_sport_type_back);
            TextView title = content.findViewById(R.id.dialog_select_sport_type_title);

            ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = statusBarHeight;

            // The title reuses the same string as the first grid entry.
            title.setText(context.getString(R.string.string_history_all_sport));

            // The back arrow closes the dialog without calling the listener.
            back.setOnClickListener(v -> SportTypeDialog.this.dismiss());

            // The first entry is the all-sports label, followed by nine chosen positions of the
            // sport_detail_type array, ten entries in all. Indexes not below the array's length
            // are skipped by the loop bound.
            List<SportTypeAdapterBean> beans = new ArrayList<>();
            beans.add(new SportTypeAdapterBean(false, context.getString(R.string.string_history_all_sport)));
            String[] types = context.getResources().getStringArray(R.array.sport_detail_type);
            for (int i = 0; i < types.length; i++) {
                if (i == 0 || i == 1 || i == 2 || i == 3 || i == 10 || i == 13 || i == 17 || i == 19 || i == 21) {
                    beans.add(new SportTypeAdapterBean(false, types[i]));
                }
            }
            // Checking compares strings exactly, so a null or unmatched currentType checks
            // nothing, and a label that appears twice is checked in both entries.
            for (SportTypeAdapterBean adapterBean : beans) {
                if (adapterBean.getType().equals(currentType)) adapterBean.setChecked(true);
            }
            SportTypeAdapter adapter = new SportTypeAdapter(getContext(), beans);
            // Three columns matches SpaceItemDecoration's position % 3 rule. For example, entry 9
            // of 10 has 9 % 3 = 0, so it starts a fourth row with the full left spacing.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.addItemDecoration(new SpaceItemDecoration(context));
            recyclerView.setAdapter(adapter);
            // The selected type is reported, but the dialog stays open; the caller decides whether
            // to dismiss it.
            adapter.setOnChildItemClickListener((data, position) -> {
                if (listener != null) {
                    listener.onSelected(data.get(position).getType());
                }
            });

        }
        // This returns the base's view, which is null on the path above, because the content was
        // placed into the dialog directly.
        return view;
    }

    @Override
    public void onClick(View view) {
    }


}
