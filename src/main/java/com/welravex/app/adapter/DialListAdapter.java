/*
 * Shows downloadable dials in a grid, each with a preview image fetched over HTTP, a download
 * button and a progress display, plus a footer cell and a loading cell. getItemViewType picks the
 * holder: an entry whose isEmpty() is true gets type 3 and a plain loading layout, the last
 * position gets type 2 and the footer, and every other position gets type 1 and a dial cell. When
 * attached to a GridLayoutManager, the footer spans the whole row. Full binds set the size text,
 * the preview and the button listener. Payload binds only refresh progress or footer state through
 * bindItemView, so download progress can be pushed without reloading images.
 */
package com.welravex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.welravex.app.R;
import com.welravex.app.glide.corners.CornerTransform;
import com.welravex.app.http.bean.ClientKeyEntity;
import com.welravex.app.http.bean.DialBean;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.LogHelper;
import com.google.gson.Gson;

import app.band.util.SpHelper;

import java.util.HashMap;
import java.util.List;

public class DialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<DialBean> dials;
    private ChildItemClickListener childItemClickListener;
    /**
     * Footer state read by bindItemView. A value of 1 shows the loading bar and text, 2 hides them
     * but keeps their space, and 3 removes them; the end layout is GONE in all three. Any other
     * value leaves the footer views as they were. The initial value is 2.
     */
    private int loadState = 2;
    /**
     * A height in pixels, supplied by the caller and subtracted from the screen height in
     * onCreateViewHolder.
     */
    private int reservedHeight;
    public DialListAdapter(Context context, List<DialBean> dials, int reservedHeight) {
        new HashMap<>();
        this.context = context;
        this.dials = dials;
        this.reservedHeight = reservedHeight;
    }

    public int getItemCount() {
        return dials == null ? 0 : dials.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check runs first, so an empty entry at the last position still gets the
        // loading cell rather than the footer.
        if (dials != null && dials.get(position).isEmpty()) {
            return 3;
        }
        // Whatever entry sits last, unless it is empty, is drawn with the footer layout rather
        // than as a dial cell.
        if (position + 1 == getItemCount()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span lookup is installed only for a GridLayoutManager; other managers keep their
        // default item sizes.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the full row and every other type takes one span.
                    return (getItemViewType(position) == 2) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // bindItemView runs first for every holder type and sets either the footer state or the
        // progress display. The rest of this method applies only to dial cells.
        bindItemView(holder, dials.get(position));

        if (holder instanceof DialItemViewHolder){
            DialBean bean = dials.get(position);
            final DialItemViewHolder itemViewHolder = (DialItemViewHolder) holder;

            int downloadSize = bean.getRsize();
            // FileUtils formats the byte size from getRsize into the install button's text.
            itemViewHolder.downloadButton.setText(context.getString(R.string.string_install_dial_size, FileUtils.formatFileSize(downloadSize)));
            // The preview is loaded only on full binds, never on payload binds.
            loadPreview(itemViewHolder, bean);
            itemViewHolder.downloadButton.setOnClickListener(v ->{
                if (childItemClickListener != null){
                    // The listener receives the button itself along with the list and the
                    // position.
                    childItemClickListener.onChildItemClick(dials, position, itemViewHolder.downloadButton);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 builds the footer, type 3 the loading layout, and any other type a dial cell.
        if (viewType != 2) {
            if (viewType == 3) {
                return (new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_empty, parent, false)));
            }else{
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_dial_view, parent, false);
                int deviceWidth = DensityUtils.getScreenWidth(context);
                int deviceHeight = DensityUtils.getScreenHeight(context);
                // The cell width is a third of the screen width after four 10 dp gaps, e.g. (1080
                // - 30*4) / 3 = 320 px at 3x density. Only the width is written to the layout
                // params.
                int itemWidth = (deviceWidth - DensityUtils.dpToPx(context, 10) * 4) / 3;
                // 三行
                int itemHeight = (deviceHeight - reservedHeight - DensityUtils.dpToPx(context, 50) * 2 - DensityUtils.dpToPx(context, 10)*2) / 3;

                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = itemWidth;
                view.setLayoutParams(params);
                return new DialItemViewHolder(view);
            }
        }else{
            return (new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false)));
        }

    }

    public void setOnChildItemClickListener(ChildItemClickListener listener) {
        childItemClickListener = listener;
    }

    private void bindItemView(RecyclerView.ViewHolder holder, DialBean bean){
        if (holder instanceof DialListAdapter.FooterViewHolder){
            final DialListAdapter.FooterViewHolder footerViewHolder = (DialListAdapter.FooterViewHolder) holder;
            switch (loadState) {
                case 1:
                    footerViewHolder.loadingProgress.setVisibility(View.VISIBLE);
                    footerViewHolder.loadingText.setVisibility(View.VISIBLE);
                    footerViewHolder.endLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    footerViewHolder.loadingProgress.setVisibility(View.INVISIBLE);
                    footerViewHolder.loadingText.setVisibility(View.INVISIBLE);
                    footerViewHolder.endLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    footerViewHolder.loadingProgress.setVisibility(View.GONE);
                    footerViewHolder.loadingText.setVisibility(View.GONE);
                    footerViewHolder.endLayout.setVisibility(View.GONE);
                    break;
            }
        }else if (holder instanceof DialItemViewHolder){
            final DialItemViewHolder viewHolder = (DialItemViewHolder) holder;
            // A progress of 0 or more shows the bar and a percent text, and -1 shows the download
            // button. A progress of -2 shows the bar with a downloading text, and any other
            // negative value shows the bar with an installing text.
            if (bean.getProgress() >= 0){ // 显示进度
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(bean.getProgress());
                viewHolder.progressText.setVisibility(View.VISIBLE);
                // The percent sign is passed as a format argument to the string resource.
                viewHolder.progressText.setText(context.getString(R.string.string_progress, bean.getProgress(), "%"));
            }else if (bean.getProgress() == -1){ // 显示下载按钮
                viewHolder.downloadButton.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                // Resetting the bar and text to zero means that a later switch back to progress
                // mode starts from 0%.
                viewHolder.progressBar.setProgress(0);
                viewHolder.progressText.setVisibility(View.GONE);
                viewHolder.progressText.setText("0%");
            }else if (bean.getProgress() == -2){ // 下载中
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(bean.getProgress());
                viewHolder.progressText.setVisibility(View.VISIBLE);
                viewHolder.progressText.setText(context.getString(R.string.string_apk_is_downloading));
            }else{ // 安装中
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(bean.getProgress());
                viewHolder.progressText.setVisibility(View.VISIBLE);
                viewHolder.progressText.setText(context.getString(R.string.string_apk_installing));
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Logs every call, including the payload contents and position, before binding.
        LogHelper.info(DialListAdapter.class.getSimpleName(), "payloads = " + payloads.isEmpty() +" ; "+ payloads.toString() + " ; position = " + position);
        if (payloads.isEmpty()){
            // With no payloads, the base class calls the two-argument bind, which does the full
            // bind.
            super.onBindViewHolder(holder, position, payloads);
        }else{
            // Any payload only redraws progress or footer state, keeping the preview and listener
            // from the last full bind.
            bindItemView(holder, dials.get(position));
        }
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Only state 3 triggers an immediate redraw, and only of the last position, where the
        // footer sits. States 1 and 2 take effect the next time the footer is bound. A null or
        // empty list causes no redraw.
        if (loadState == 3 && dials != null && dials.size() > 0) {
            notifyItemChanged(dials.size() - 1);
        }
    }

    // 加载表盘预览图
    private void loadPreview(DialItemViewHolder viewHolder, DialBean bean) {
        // The stored client key is a JSON string parsed with Gson. If parsing yields null, no
        // request is made and the image view is left as it was.
        String clientKey = (String) SpHelper.get(context, "client_key", "");
        ClientKeyEntity clientKeyEntity = new Gson().fromJson(clientKey, ClientKeyEntity.class);
        if (clientKeyEntity != null) {
            // The base address comes from stored preferences, with a built-in default, and the
            // bean's preview name is appended as the file query parameter.
            String url1 = SpHelper.get(context, "api_base_url", "https://api.vendor.example/") + "firmware/ftp/download/faces?file=" + bean.getPreview();
            // The request carries an Authorization header made from the stored token type and
            // access token.
            GlideUrl glideUrl = new GlideUrl(url1, new LazyHeaders.Builder()
                    .addHeader("Authorization", clientKeyEntity.getToken_type() + " " + clientKeyEntity.getAccess_token())
                    .build());
            // Memory and disk caching are both off, so every bind fetches the image again. A
            // failed load shows the launcher icon. A loaded image is center-cropped and passed
            // through CornerTransform with 10 dp in pixels.
            RequestOptions option = new RequestOptions().centerCrop()
                    .error(R.mipmap.ic_launcher)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new CornerTransform(DensityUtils.dpToPx(context, 10)));
            Glide.with(context)
                    .load(glideUrl)
                    .apply(option)
                    .into(viewHolder.previewView);
        }
    }

    public interface ChildItemClickListener {
        /**
         * Passes the tapped download button so that the caller can update that view directly.
         */
        void onChildItemClick(List<DialBean> data, int pos, View view);
    }

    public static class DialItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView previewView;
        private final TextView progressText;
        private final Button downloadButton;
        private final ProgressBar progressBar;

        public DialItemViewHolder(@NonNull View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.adapter_item_dial_icon);
            progressText = itemView.findViewById(R.id.adapter_item_dial_progressTv);
            downloadButton = itemView.findViewById(R.id.adapter_item_dial_btn);
            progressBar = itemView.findViewById(R.id.adapter_item_dial_progressBar);
            TextView textView = itemView.findViewById(R.id.adapter_item_dial_size);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * These three views are toggled by loadState in bindItemView.
         */
        ProgressBar loadingProgress;
        TextView loadingText;
        LinearLayout endLayout;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            loadingProgress = itemView.findViewById(R.id.pb_loading);
            loadingText = itemView.findViewById(R.id.tv_loading);
            endLayout = itemView.findViewById(R.id.ll_end);
        }
    }
}
