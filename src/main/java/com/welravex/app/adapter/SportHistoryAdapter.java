/*
 * Shows sport history as a mixed list. Type 1 beans become month header rows with a total
 * distance, type 2 beans become record rows built from their SportDetailData, and any other type
 * becomes a no-data view. onCreateViewHolder picks the layout from getItemViewType, and
 * onBindViewHolder fills a row by holder class, so each bean must carry the data its type needs.
 * Only record rows report clicks, and they pass the whole list and the position.
 */
package com.welravex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ble.data.SportDetailData;

import app.band.util.DateUtils;

import com.welravex.app.R;
import com.welravex.app.bean.SportListAdapterBean;
import com.welravex.app.util.BitmapUtils;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.ImageLoader;

import java.util.List;

public class SportHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SportListAdapterBean> beans;

    public SportHistoryAdapter(Context context, List<SportListAdapterBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list yields 0, which onCreateViewHolder maps to the no-data layout. With
        // no rows, though, getItemCount is zero and this path is not bound.
        if (beans != null && beans.size() > 0) {
            return beans.get(position).getType();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder sportHolder = (TitleViewHolder) holder;
            // Header beans are read for month and distance only. getSportDetailData is not used
            // for them.
            SportListAdapterBean adapterBean = beans.get(position);
            // getMonth() holds year and month (yyyyMM); the month is taken as 1-based, so 1 reads
            // index 0 of month_array.
            sportHolder.monthView.setText(context.getResources().getStringArray(R.array.month_array)[adapterBean.getMonth() % 100 - 1]);
            // The distance is divided by 1000 and rounded to two places. For example, 12345
            // becomes 12.345 before rounding.
            sportHolder.distanceView.setText(context.getString(R.string.string_month_sum_distance, String.valueOf(CommonUtil.roundDecimal(adapterBean.getDistance() / 1000.0, 2))));
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder sportHolder = (ItemViewHolder) holder;
            SportDetailData bean = beans.get(position).getSportDetailData();
            // The record's time is formatted with a full date-and-time pattern.
            sportHolder.timeView.setText(DateUtils.format(bean.getSportTimes(), "yyyy-MM-dd HH:mm:ss"));
            sportHolder.distanceView.setText(String.valueOf(CommonUtil.roundDecimal(bean.getDistance() / 1000.0, 2)));
            sportHolder.durationView.setText(DateUtils.formatDuration(bean.getDuration()));
            sportHolder.paceView.setText(CommonUtil.formatMinutesSeconds(bean.getPace()));
            // Device type 0 shows the phone icon, and every other value shows the device icon.
            sportHolder.deviceTypeIcon.setImageResource(bean.getDeviceType() == 0 ? R.mipmap.sport_history_icon_phone : R.mipmap.sport_history_icon_device);

            // The type names are fetched again on each bind.
            String[] sportTypes = context.getResources().getStringArray(R.array.sport_detail_type);
            // Out-of-range sport types, negatives included, fall back to the first type name
            // instead of throwing.
            if (bean.getSportType() <= sportTypes.length - 1 && bean.getSportType() >= 0) {
                sportHolder.typeView.setText(sportTypes[bean.getSportType()]);
            } else {
                sportHolder.typeView.setText(sportTypes[0]);
            }
            // A non-empty icon string is decoded and loaded at a size of 15dp converted to pixels.
            // Any exception from decoding or loading falls back to the default drawable, as an
            // empty or null string does.
            if (!TextUtils.isEmpty(bean.getSportIcon())) {
                try {
                    ImageLoader.getInstance(context).load(BitmapUtils.decode(bean.getSportIcon()), sportHolder.iconView, DensityUtils.dpToPx(context, 15.0F));
                } catch (Exception e) {
                    sportHolder.iconView.setImageResource(R.drawable.bg_sport_list_item_default);
                }
            } else {
                sportHolder.iconView.setImageResource(R.drawable.bg_sport_list_item_default);
            }

            // The position is fixed at bind time. Header and no-data rows get no click listener.
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(beans, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gives a header, 2 gives a record row, and any other value gives the no-data
        // view.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            holder = new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_new_sport_history_list_title, parent, false));
        } else if (viewType == 2) {
            holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_new_sport_history_list_item, parent, false));
        } else {
            holder = new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_no_data, parent, false));
        }
        return holder;
    }

    /**
     * Has no fields. onBindViewHolder matches neither branch for it, so it stays exactly as
     * inflated.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView distanceView;
        private TextView durationView;
        private TextView paceView;
        private TextView typeView;
        private ImageView deviceTypeIcon;
        private ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.adapter_sport_history_item_time);
            distanceView = itemView.findViewById(R.id.adapter_sport_history_item_distance);
            durationView = itemView.findViewById(R.id.adapter_sport_history_item_duration);
            paceView = itemView.findViewById(R.id.adapter_sport_history_item_pace);
            typeView = itemView.findViewById(R.id.adapter_sport_history_item_type);
            deviceTypeIcon = itemView.findViewById(R.id.adapter_sport_history_item_device_type);
            iconView = itemView.findViewById(R.id.adapter_sport_history_item_icon);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView monthView;
        private TextView distanceView;

        TitleViewHolder(View itemView) {
            super(itemView);
            monthView = itemView.findViewById(R.id.adapter_sport_history_item_title_month);
            distanceView = itemView.findViewById(R.id.adapter_sport_history_item_title_distance);
        }
    }

    /**
     * Optional; while it is null, clicks on record rows are ignored.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(List<SportListAdapterBean> list, int position);
    }
}
