/*
 * Shows one row per notification-source app, with its name, icon and an on/off switch image, and
 * lets a row click flip that app's switch. The adapter mutates the beans in the list it was given,
 * so the caller's list sees each toggle, and it also writes the new state to NotificationAppStore
 * under the app's package name. When the notification-listener check fails, the click goes to the
 * optional dialog listener instead and nothing is toggled.
 */
package com.welravex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.R;
import com.welravex.app.bean.NotificationPackBean;
import com.welravex.app.common.NotificationAppStore;
import com.welravex.app.util.CommonUtil;

import java.util.List;

public class NotificationAppAdapter extends RecyclerView.Adapter<NotificationAppAdapter.AppViewHolder> {
    private Context context;
    /**
     * Held by reference from the constructor, so toggles made in onBindViewHolder change the
     * caller's beans.
     */
    private List<NotificationPackBean> notifications;

    public NotificationAppAdapter(Context context, List<NotificationPackBean> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, final int position) {
        NotificationPackBean bean = notifications.get(position);
        holder.nameView.setText(bean.getAppName());
        holder.iconView.setImageDrawable(bean.getIcon());
        holder.switchView.setImageResource(bean.isChecked() ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        // Only the last row hides its divider. Both branches set visibility because holders are
        // reused, and a recycled former last row would otherwise keep its divider hidden.
        if (position == notifications.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // The lambda captures this bind's bean and holder, so a click acts on the bean that was
        // shown, not on one looked up again by position.
        holder.itemView.setOnClickListener(l -> {
            if (CommonUtil.isNotificationListenerEnabled(context)) {
                boolean isOpen = bean.isChecked();
                bean.setChecked(!isOpen);
                // The icon is set directly from the old value rather than by a notify call, so
                // only this row redraws.
                holder.switchView.setImageResource(isOpen ? R.mipmap.ic_switch_off : R.mipmap.ic_switch_on);
                // The store gets the same new value that was just put in the bean, keeping the row
                // and the saved state in step.
                NotificationAppStore.getInstance().setAppOpen(bean.getPackageName(), !isOpen);
            } else if (itemClickListener != null) {
                itemClickListener.onOpenNotificationDialog();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_item_notification_app_list, parent, false);
        return new AppViewHolder(itemView);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView switchView;
        private ImageView iconView;
        private View dividerView;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.adapter_notification_item_name);
            switchView = itemView.findViewById(R.id.adapter_notification_item_switch);
            iconView = itemView.findViewById(R.id.adapter_notification_item_icon);
            dividerView = itemView.findViewById(R.id.adapter_notification_item_view);
        }
    }

    /**
     * Optional; while it is null, a click made without listener access does nothing.
     */
    private OnOpenNotificationDialogListener itemClickListener;

    public void setOnOpenNotificationDialogListener(OnOpenNotificationDialogListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnOpenNotificationDialogListener {
        void onOpenNotificationDialog();
    }
}
