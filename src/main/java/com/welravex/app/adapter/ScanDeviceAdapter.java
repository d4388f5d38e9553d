/*
 * Lists Bluetooth devices as rows of name and address, and reports row clicks to an optional
 * listener with the full device list and the row position. The adapter keeps the caller's list by
 * reference and only reads it.
 */
package com.welravex.app.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.R;

import java.util.List;

public class ScanDeviceAdapter extends RecyclerView.Adapter<ScanDeviceAdapter.ScanDeviceViewHolder> {
    private Context context;
    private List<BluetoothDevice> devices;

    public ScanDeviceAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public void onBindViewHolder(ScanDeviceViewHolder holder, final int position) {
        holder.nameView.setText(devices.get(position).getName());
        holder.addressView.setText(devices.get(position).getAddress());
        // The position is captured at bind time. The listener looks the device up in the list it
        // receives.
        holder.itemView.setOnClickListener(l -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(devices, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public ScanDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_item_scan_device, parent, false);
        return new ScanDeviceViewHolder(itemView);
    }

    public class ScanDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView addressView;

        public ScanDeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_name);
            addressView = itemView.findViewById(R.id.text_address);
        }
    }

    /**
     * While this is null, row clicks are ignored.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(List<BluetoothDevice> devices, int position);
    }
}
