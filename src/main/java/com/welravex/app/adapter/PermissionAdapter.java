/*
 * Lists permission entries in two row styles chosen by each bean's type: type 1 is an "all" row
 * showing only a select mark, and any other type is a detailed row with a title and a description
 * picked by the bean's permission type. Clicks never change selection here. They pass the whole
 * list and the position to the registered listener, which can change the check flags. A refresh
 * with a payload then reaches the three-argument onBindViewHolder, which redraws only the select
 * icons.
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
import com.welravex.app.bean.PermissionBean;

import java.util.ArrayList;
import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so check flags changed by the click listener are what later binds read.
     */
    private ArrayList<PermissionBean> permissions;

    public PermissionAdapter(Context context, ArrayList<PermissionBean> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public int getItemCount() {
        return permissions == null ? 0 : permissions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The list is empty only when getItemCount is zero, so in normal binding this fallback is
        // not reached. If it were, 2 would pick the detailed layout, because onCreateViewHolder
        // treats only 1 specially.
        if (permissions != null && permissions.size() > 0) {
            return permissions.get(position).getType();
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PermissionBean bean = permissions.get(position);
        // The branch is chosen by holder class, which onCreateViewHolder already derived from the
        // bean's type.
        if (holder instanceof PermissionViewHolder) {
            PermissionViewHolder permissionHolder = (PermissionViewHolder) holder;
            // A false check flag shows the unselected icon and true shows the selected one. The
            // same rule is repeated for the "all" row and in the payload refresh.
            permissionHolder.selectIcon.setImageResource(!bean.isCheck() ? R.mipmap.ic_no_select : R.mipmap.ic_select);
            // Each title formats string_optional with the permission's name. If the permission
            // type matches none of these branches, title and content are not set here and keep
            // whatever text the view already had.
            if (bean.getPermissionType() == PermissionBean.TYPE_LOCATION) {
                permissionHolder.titleView.setText(context.getString(R.string.string_optional, context.getString(R.string.string_location_permission)));
                permissionHolder.contentView.setText(context.getString(R.string.string_location_permission_desc));
            } else if (bean.getPermissionType() == PermissionBean.TYPE_STORAGE) {
                permissionHolder.titleView.setText(context.getString(R.string.string_optional, context.getString(R.string.string_storage_permission)));
                permissionHolder.contentView.setText(context.getString(R.string.string_storage_permission_desc));
            } else if (bean.getPermissionType() == PermissionBean.TYPE_CAMERA) {
                permissionHolder.titleView.setText(context.getString(R.string.string_optional, context.getString(R.string.camera)));
                permissionHolder.contentView.setText(context.getString(R.string.string_camera_permission_desc));
            } else if (bean.getPermissionType() == PermissionBean.TYPE_SMS) {
                permissionHolder.titleView.setText(context.getString(R.string.string_optional, context.getString(R.string.string_permission_sms)));
                permissionHolder.contentView.setText(context.getString(R.string.string_sms_permission_desc));
            } else if (bean.getPermissionType() == PermissionBean.TYPE_CALL) {
                permissionHolder.titleView.setText(context.getString(R.string.string_optional, context.getString(R.string.notification_call)));
                permissionHolder.contentView.setText(context.getString(R.string.string_call_permission_desc));
            } else if (bean.getPermissionType() == PermissionBean.TYPE_CONTACTS) {
                permissionHolder.titleView.setText(context.getString(R.string.string_optional, context.getString(R.string.string_permission_contacts)));
                permissionHolder.contentView.setText(context.getString(R.string.string_contacts_permission_desc));
            }

            // The position is fixed at bind time, and the listener receives the full list so it
            // can update more than one entry.
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(permissions, position);
                }
            });
        } else {
            // This cast relies on onCreateViewHolder creating only these two holder classes.
            AllViewHolder allViewHolder = (AllViewHolder) holder;
            allViewHolder.selectIcon.setImageResource(!bean.isCheck() ? R.mipmap.ic_no_select : R.mipmap.ic_select);
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(permissions, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 gets the "all" layout. Type 2 and every other value get the detailed
        // layout.
        if (viewType == 1) {
            return new AllViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_permission_agree_item_all, parent, false));
        } else {
            return new PermissionViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_permission_agree_item, parent, false));
        }
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private ImageView selectIcon;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.adapter_permission_item_title);
            contentView = itemView.findViewById(R.id.adapter_permission_item_content);
            selectIcon = itemView.findViewById(R.id.adapter_permission_item_select_iv);
        }
    }

    public class AllViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectIcon;

        public AllViewHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.adapter_permission_item_select_iv);
        }
    }

    /**
     * Optional; while it is null, row clicks are ignored.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ArrayList<PermissionBean> permissions, int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Partial refresh: only the selection icon is updated
            PermissionBean bean = permissions.get(position);
            if (holder instanceof PermissionViewHolder) {
                ((PermissionViewHolder) holder).selectIcon.setImageResource(!bean.isCheck() ? R.mipmap.ic_no_select : R.mipmap.ic_select);
            } else if (holder instanceof AllViewHolder) {
                ((AllViewHolder) holder).selectIcon.setImageResource(!bean.isCheck() ? R.mipmap.ic_no_select : R.mipmap.ic_select);
            }
        }
    }
}
