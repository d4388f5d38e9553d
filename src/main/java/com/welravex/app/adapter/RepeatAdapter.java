package com.welravex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.R;

import java.util.ArrayList;

/**
 * Shows one checkbox per weekday. repeatFlags holds "1" for a checked day and "0" otherwise,
 * indexed like week_array.
 */
public class RepeatAdapter extends RecyclerView.Adapter<RepeatAdapter.RepeatViewHolder> {

    private Context context;
    private ArrayList<String> repeatFlags;
    private String[] weekNames;

    public RepeatAdapter(Context context, ArrayList<String> repeatFlags) {
        this.context = context;
        this.repeatFlags = repeatFlags;
        // The week names are read once here, so later locale changes are not picked up by this
        // adapter instance.
        weekNames = context.getResources().getStringArray(R.array.week_array);
    }

    @Override
    public void onBindViewHolder(RepeatViewHolder holder, final int position) {
        // If the position is beyond week_array, the first name is shown instead of throwing.
        holder.weekText.setText(position > weekNames.length - 1 ? weekNames[0] : weekNames[position]);
        // A missing flag or any value other than "1" counts as unchecked.
        boolean checkFlag = (position <= repeatFlags.size() - 1) && repeatFlags.get(position).equals("1");
        // This runs before the new listener is set below. A listener left over from an earlier
        // bind of this holder fires here with its old position and overwrites that entry.
        holder.checkBox.setChecked(checkFlag);
        holder.itemView.setOnClickListener(v -> {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            // setChecked already triggers the checked-change listener, so store the new state instead of toggling again
            repeatFlags.set(position, holder.checkBox.isChecked() ? "1" : "0");
            if (itemClickListener != null) {
                itemClickListener.onItemCheckedChanged(repeatFlags, position, holder.checkBox.isChecked());
            }
        });
        // Toggling from a row click goes through setChecked, which fires this listener. So the
        // callback runs twice for one click.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            repeatFlags.set(position, isChecked ? "1" : "0");
            if (itemClickListener != null) {
                itemClickListener.onItemCheckedChanged(repeatFlags, position, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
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
            weekText = (TextView) itemView.findViewById(R.id.item_repeat_week);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_repeat_checkBox);
        }
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemCheckedChanged(ArrayList<String> repeatFlags, int position, boolean isChecked);
    }
}
