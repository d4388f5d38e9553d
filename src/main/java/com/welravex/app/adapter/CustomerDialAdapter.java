/*
 * Shows custom dial images in a grid of square cells, one per bean, with a check mark on selected
 * dials and a delete button on every cell but the first. Each image is the bean's preview bitmap
 * when present and its full bitmap otherwise, loaded through ImageLoader. Image taps and delete
 * taps go to two separate listeners, each given the whole list and the position. A bind that
 * carries any payload only refreshes the check mark, so a selection change can be notified with a
 * payload without reloading the image.
 */
package com.welravex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.R;
import com.welravex.app.bean.CustomerDialBean;
import com.welravex.app.util.ImageLoader;
import com.welravex.app.util.DensityUtils;

import java.util.List;

public class CustomerDialAdapter extends RecyclerView.Adapter<CustomerDialAdapter.DialViewHolder>{
    private ItemClickListener itemClickListener;
    private ChildItemClickListener childItemClickListener;
    private Context context;
    private List<CustomerDialBean> dials;
    public CustomerDialAdapter(Context context, List<CustomerDialBean> dials) {
        this.context = context;
        this.dials = dials;
    }

    @Override
    public void onBindViewHolder(@NonNull DialViewHolder holder, int position) {
        // Uses the preview bitmap and falls back to the full bitmap when the preview is null; the
        // last argument is 6 dp converted to pixels.
        ImageLoader.getInstance(context)
            .load(dials.get(position).getPreviewBitmap() == null? dials.get(position).getBitmap(): dials.get(position).getPreviewBitmap(), holder.backgroundView, DensityUtils.dpToPx(context, 6));
        // Position 0 never offers delete. Visibility is set in both branches so that a recycled
        // holder does not keep the other state.
        if (position == 0) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the check view's space in the layout when the dial is
        // not selected.
        holder.checkView.setVisibility(dials.get(position).isChecked()? View.VISIBLE: View.INVISIBLE);
        // item点击事件
        holder.backgroundView.setOnClickListener(v ->{
            if (itemClickListener != null){
                itemClickListener.onItemClick(dials, position);
            }
        });

        // 删除按钮点击事件
        holder.deleteView.setOnClickListener(v ->{
            if (childItemClickListener != null){
                childItemClickListener.onChildItemClick(dials, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dials == null? 0: dials.size();
    }

    public void setOnChildItemClickListener(ChildItemClickListener listener) {
        childItemClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public DialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_customer_dial_view, parent, false);
        // The cell side is a third of the screen width after four 10 dp gaps. For example, a 1080
        // px screen at 3x density gives (1080 - 30*4) / 3 = 320 px.
        int bgWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 10) * 4) / 3;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Height equals width, so each cell is square.
        params.width = bgWidth;
        params.height = bgWidth;
        view.setLayoutParams(params);
        return new DialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DialViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload, whatever it contains, only updates the check mark; the image and
        // delete button keep what the last full bind set.
        if (!payloads.isEmpty()) {
            holder.checkView.setVisibility(dials.get(position).isChecked()? View.VISIBLE: View.INVISIBLE);
        } else {
            // 无payloads，完整绑定
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public interface ItemClickListener {
        void onItemClick(List<CustomerDialBean> data, int pos);
    }

    public interface ChildItemClickListener {
        void onChildItemClick(List<CustomerDialBean> data, int pos);
    }

    public class DialViewHolder extends RecyclerView.ViewHolder {
        private ImageView backgroundView, checkView, deleteView;

        public DialViewHolder(@NonNull View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.adapter_item_customer_dial_bg);
            checkView = itemView.findViewById(R.id.adapter_item_customer_dial_check_bg);
            deleteView = itemView.findViewById(R.id.adapter_item_customer_dial_delete);
        }
    }
}
