/*
 * Shows a list of alarm entries in a RecyclerView, each row with the time, an on/off switch, a
 * repeat-days text and a delete control. The adapter keeps the caller's list and reads it at bind
 * time, so the caller must notify the adapter after changing that list. Switch toggles and delete
 * taps both go to one ChildItemClickListener, which tells them apart by the view it receives. Taps
 * elsewhere on the row go to the ItemClickListener. When a listener is unset, its events are
 * dropped.
 */
package com.welravex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.R;
import com.welravex.app.util.FormatUtil;
import com.welravex.app.widgets.SwitchButton;
import app.ble.data.AlarmClockData;

import java.util.List;

public class AlarmClockAdapter extends RecyclerView.Adapter<AlarmClockAdapter.AlarmViewHolder> {

    private Context context;
    private List<AlarmClockData> alarms;
    private ChildItemClickListener childItemClickListener;
    private ItemClickListener itemClickListener;

    public AlarmClockAdapter(Context context, List<AlarmClockData> alarms) {
        this.context = context;
        this.alarms = alarms;
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmClockAdapter.AlarmViewHolder holder, int position) {
        AlarmClockData data = alarms.get(position);
        holder.titleView.setText(data.getTime());
        // The listener is cleared before setChecked because a recycled holder still carries the
        // previous row's listener, and setting the state would otherwise report a toggle for the
        // wrong alarm.
        holder.switchButton.setOnCheckedChangeListener(null);
        // Only a type of exactly "1" turns the switch on and any other string leaves it off; a
        // null type throws here.
        holder.switchButton.setChecked(data.getType().equals("1"));
        // The cycle string is split into characters, and FormatUtil turns them into the displayed
        // repeat-days text.
        holder.contentView.setText(FormatUtil.formatRepeatDays(context, FormatUtil.toCharList(data.getCycle())));
        holder.switchButton.setOnCheckedChangeListener((buttonView, isChecked) ->{
            if (childItemClickListener != null){
                // The switch passes its new checked state, while the delete handler below always
                // passes false, so listeners must check the view before reading the flag.
                childItemClickListener.onChildItemClick(holder.switchButton, alarms, position, isChecked);
            }
        });
        holder.deleteView.setOnClickListener(v -> {
            if (childItemClickListener != null){
                childItemClickListener.onChildItemClick(holder.deleteView, alarms, position, false);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null){
                itemClickListener.onItemClick(alarms, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return alarms == null? 0: alarms.size();
    }

    @NonNull
    @Override
    public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_alarm_clock_reminder_item, parent, false);
        return new AlarmViewHolder(view);
    }

    public void setOnChildItemClickListener(ChildItemClickListener listener) {
        this.childItemClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(List<AlarmClockData> data, int pos);
    }

    public interface ChildItemClickListener {
        /**
         * The boolean holds the switch's new state for switch events and is false for delete
         * events.
         */
        void onChildItemClick(View view, List<AlarmClockData> data, int pos, boolean future);
    }

    public class AlarmViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, contentView;
        private SwitchButton switchButton;
        private TextView deleteView;

        public AlarmViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.alarm_clock_reminder_item_title);
            contentView = itemView.findViewById(R.id.alarm_clock_reminder_item_content);
            switchButton = itemView.findViewById(R.id.alarm_clock_reminder_item_switch);
            deleteView = itemView.findViewById(R.id.txt_delete);
        }
    }
}
