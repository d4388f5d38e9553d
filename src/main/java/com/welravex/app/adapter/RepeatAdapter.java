/*
 * Shows one checkbox row per entry of a list of "1"/"0" flags, labelled with weekday names from
 * week_array. It writes the checked state back into that same list. Tapping the checkbox and
 * tapping the row both update the flag and then call the optional listener once with the list, the
 * position and the new state.
 */
package com.welravex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.R;

import java.util.ArrayList;

public class RepeatAdapter extends RecyclerView.Adapter<RepeatAdapter.RepeatViewHolder> {

    private Context context;
    private ArrayList<String> repeatFlags;
    private String[] weekNames;

    public RepeatAdapter(Context context, ArrayList<String> repeatFlags) {
        this.context = context;
        this.repeatFlags = repeatFlags;
        // The names are loaded once here, so binds do not reread the resource array.
        weekNames = context.getResources().getStringArray(R.array.week_array);
    }

    @Override
    public void onBindViewHolder(RepeatViewHolder holder, final int position) {
        // A position past the end of the name array falls back to the first name. For example, 8
        // flags with 7 names make row 7 show weekNames[0].
        holder.weekText.setText(position > weekNames.length - 1 ? weekNames[0] : weekNames[position]);
        // Any value other than "1", or a position beyond the flag list, reads as unchecked.
        boolean checkFlag = (position <= repeatFlags.size() - 1) && repeatFlags.get(position).equals("1");
        // This runs before the new listener is set below. The listener left over from an earlier
        // bind of this holder is removed first so it cannot overwrite that entry.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkFlag);
        // Row clicks toggle with this listener detached, so the callback runs once per click.
        CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> {
            // Writes into the caller's list at the position captured when the row was bound.
            repeatFlags.set(position, isChecked ? "1" : "0");
            if (itemClickListener != null) {
                itemClickListener.onItemCheckedChanged(repeatFlags, position, isChecked);
            }
        };
        holder.itemView.setOnClickListener(v -> {
            holder.checkBox.setOnCheckedChangeListener(null);
            // Flips whatever the box currently shows, not the stored flag.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            // Reattached here so that later direct taps on the checkbox still report.
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
            // The checked-change listener is detached while toggling, so store the new state here
            repeatFlags.set(position, holder.checkBox.isChecked() ? "1" : "0");
            if (itemClickListener != null) {
                itemClickListener.onItemCheckedChanged(repeatFlags, position, holder.checkBox.isChecked());
            }
        });
        holder.checkBox.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public int getItemCount() {
        // A null flag list gives zero rows.
        return repeatFlags == null ? 0 : repeatFlags.size();
    }

    @Override
    public RepeatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_repeat_item, parent, false);
        return new RepeatViewHolder(itemView);
    }

    public class RepeatViewHolder extends RecyclerView.ViewHolder {
        private TextView weekText;
        private CheckBox checkBox;

        public RepeatViewHolder(View itemView) {
            super(itemView);
            weekText = itemView.findViewById(R.id.item_repeat_week);
            checkBox = itemView.findViewById(R.id.item_repeat_checkBox);
        }
    }

    /**
     * Optional; without it the flags are still updated, but nobody is told.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemCheckedChanged(ArrayList<String> repeatFlags, int position, boolean isChecked);
    }
}
