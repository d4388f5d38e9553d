/*
 * Shows sport types as a single-choice grid of text cells, each a third of the screen width. Each
 * cell's selected state and text color follow its bean's checked flag. A tap first notifies the
 * listener. If the tapped item was not already checked, it then becomes the only checked item and
 * every row is rebound so the highlight moves.
 */
package com.welravex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.R;
import com.welravex.app.bean.SportTypeAdapterBean;
import com.welravex.app.util.DensityUtils;

import java.util.List;

public class SportTypeAdapter extends RecyclerView.Adapter<SportTypeAdapter.SportTypeViewHolder>{

    private Context context;
    private List<SportTypeAdapterBean> types;
    private ItemClickListener itemClickListener;

    public SportTypeAdapter(Context context, List<SportTypeAdapterBean> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public void onBindViewHolder(@NonNull SportTypeViewHolder holder, int position) {
        SportTypeAdapterBean bean = types.get(position);
        // Selected state and text color both follow the checked flag; the color is set explicitly
        // in both cases.
        holder.titleView.setSelected(bean.isChecked());
        holder.titleView.setText(bean.getType());
        holder.titleView.setTextColor(bean.isChecked()? ContextCompat.getColor(context, R.color.color_FFAE00)
                : ContextCompat.getColor(context, R.color.color_323232));
        holder.titleView.setOnClickListener(v ->{
            // The listener runs before the flags change, so it sees the list as it was before the
            // tap.
            if (itemClickListener != null){
                itemClickListener.onItemClick(types, position);
            }
            // Tapping the item that is already checked changes nothing and triggers no rebind.
            if (!types.get(position).isChecked()) {
                // Clears every other flag so exactly one item stays checked; for example, tapping
                // position 2 of 5 leaves only index 2 true.
                for (int i = 0; i < types.size(); i++) {
                    if (i == position) {
                        types.get(i).setChecked(true);
                    } else {
                        types.get(i).setChecked(false);
                    }
                }
                // Every row is rebound because the previously checked row could be anywhere in the
                // list.
                notifyItemRangeChanged(0, types.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return types == null? 0: types.size();
    }

    /**
     * Despite its name, this sets the item listener that cell taps notify.
     */
    public void setOnChildItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public SportTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_dialog_sport_type, parent, false);
        // 屏幕可见总宽度-(内边距+项目横向间距*2)
        int itemWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 10) * 4) / 3;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemWidth;
        view.setLayoutParams(params);
        return new SportTypeViewHolder(view);
    }

    public interface ItemClickListener{
        void onItemClick(List<SportTypeAdapterBean> data, int pos);
    }

    public class SportTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public SportTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.adapter_dialog_type_title);
        }
    }
}
