/*
 * Base screen that every page extends. onCreate loads a shared layout that holds a toolbar and a
 * content frame, inflates the subclass layout from getLayoutId into that frame, then calls
 * handleIntent, initData and initPage in that order. It also creates and attaches the presenter
 * from createPresenter, optionally does the EventBus setup, owns a loading dialog that dismisses
 * itself after 15 seconds, and applies the immersion bar on create and on every resume. onDestroy
 * reverses these steps, and subclasses change the setup by overriding isToolbarVisible,
 * isShareVisible, isEventBusEnabled and isImmersionEnabled.
 */
package com.welravex.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;

import com.welravex.app.R;
import com.welravex.app.common.AlarmPlayer;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.dialog.LoadingDialog;
import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.activity.CameraActivity;
import com.welravex.app.mvp.view.activity.FindPhoneActivity;
import com.welravex.app.mvp.view.activity.OnePixelActivity;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity<P extends Presenter> extends FragmentActivity implements BaseView, View.OnClickListener {

    protected P presenter;
    protected Context context;
    /**
     * Set only by initImmersionBar, and only while isImmersionEnabled returns true; otherwise it
     * stays null.
     */
    protected ImmersionBar immersionBar;
    /**
     * Not created here; onDestroy clears and disposes it only when a subclass has assigned it.
     */
    protected CompositeDisposable compositeDisposable;
    protected ConstraintLayout toolbar;
    protected FrameLayout contentLayout;
    protected ImageView backView;
    protected TextView titleView;
    protected ImageView shareView;
    /**
     * Created in onCreate before initView, so a showLoading call made from initData already finds
     * a dialog; while it is null, showLoading does nothing.
     */
    private LoadingDialog loadingDialog;
    private InputMethodManager inputMethodManager;
    private AlertDialogBuilder helper;
    /**
     * Built while the activity is constructed on the main thread, so dismissRunnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Hides the loading dialog when the 15-second timer set in showLoading expires, so a dialog
     * whose hideLoading call never comes does not stay up.
     */
    private Runnable dismissRunnable = this::hideLoading;

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initPage(Bundle savedInstanceState);

    protected abstract void initData();

    /**
     * Valid only after onCreate has run initView; before that titleView is null.
     */
    protected void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * handleIntent runs before initData so that data loading can use values read from the
     * launching Intent.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        contentLayout = findViewById(R.id.content);
        backView = findViewById(R.id.back);
        titleView = findViewById(R.id.toolbar_title);
        shareView = findViewById(R.id.toolbar_share);
        // GONE takes the toolbar out of the layout entirely, while the share icon uses INVISIBLE,
        // so it keeps its space even when hidden.
        toolbar.setVisibility(isToolbarVisible() ? View.VISIBLE : View.GONE);
        shareView.setVisibility(isShareVisible() ? View.VISIBLE : View.INVISIBLE);
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        // attachToRoot is true, so the subclass layout becomes a child of the content frame and
        // findViewById on the activity reaches its views.
        LayoutInflater.from(this).inflate(getLayoutId(), contentLayout, true);
        handleIntent(getIntent());
        initData();
    }

    protected void handleIntent(Intent intent) {
    }

    protected void onShareClick() {
    }

    public boolean isToolbarVisible() {
        return true;
    }

    public boolean isShareVisible() {
        return false;
    }

    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Receives clicks from any view whose listener is this activity and whose id is neither back
     * nor toolbar_share.
     */
    public void onClickView(View v) {
    }

    /**
     * The InputMethodManager is fetched once and cached; nothing happens when no view has focus,
     * because the window token comes from the focused view.
     */
    public void hideSoftInput() {
        View v = this.getCurrentFocus();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        if (v != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Called from onCreate after initView, so toolbar is already bound when it is passed to the
     * bar, and called again from onResume; a hidden toolbar is not passed.
     */
    protected void initImmersionBar() {
        if (isImmersionEnabled()) {
            immersionBar = ImmersionBar.with(this);
            if (isToolbarVisible()) {
                immersionBar.titleBar(toolbar);
                immersionBar.statusBarDarkFont(true);
            }
            immersionBar.init();
        }
    }

    public boolean isImmersionEnabled() {
        return true;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showMessage(String msg) {
        // Runs on the UI thread so presenters can call it from worker threads; it uses the context
        // field set in onCreate.
        runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void hideLoading() {
        // While the activity is finishing the whole body is skipped, and onDestroy's handler
        // cleanup drops the pending dismiss instead.
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cancels the pending auto-dismiss so it cannot fire against a later showLoading.
            handler.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void showLoading() {
        // A call while the dialog is already showing is ignored, so only one timeout is pending
        // per shown dialog; for example, showLoading at 0 ms with no hideLoading closes the dialog
        // at 15000 ms.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
            handler.postDelayed(dismissRunnable, 15 * 1000L);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.toolbar_share) {
            onShareClick();
        } else {
            onClickView(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout has to be set before initView looks up the toolbar, content, back, title
        // and share views.
        setContentView(R.layout.activity_base);
        context = this;
        presenter = createPresenter();
        if (presenter != null) {
            // Attached before initView, so presenter calls made from initData find the view
            // attached.
            presenter.attachView();
        }
        if (isEventBusEnabled()) {
            // Both guarded EventBus calls here, and the matching pair in onDestroy, run only while
            // isEventBusEnabled returns true.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        loadingDialog = new LoadingDialog(this);
        initView();
        // initPage therefore runs after the subclass views are inflated and after initData.
        initPage(savedInstanceState);
        initImmersionBar();
        hideSoftInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog only if the activity is not finishing.
        hideLoading();
        // A dialog still showing while finishing is dismissed here, before its window outlives the page.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (presenter != null) {
            presenter.detachView();
        }
        if (isEventBusEnabled()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        presenter = null;
        // Subscriptions are cleared and the set is then disposed, so it cannot take new ones.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
            compositeDisposable.dispose();
        }
        if (helper != null) {
            helper.dismiss();
            helper = null;
        }
        // Runs on the destroy of every page built on this class.
        AlarmPlayer.getInstance().stopAlarm();
        // Drops every pending callback, including the 15-second dismiss that hideLoading leaves in
        // place while finishing.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyValue keyValue) {
        if (keyValue != null) {
            // Only the activity at the top of ActivityStack reacts, so when several pages receive
            // the same event a single target screen opens. getTopActivity reads the last stack
            // entry, so the stack must hold at least one activity.
            if (ActivityStack.getInstance().getTopActivity().equals(this)) {
                //只处理当前页面的逻辑
                String key = keyValue.getKey();
                if (key.equals("receive_find_phone")) {//查找手机
                    FindPhoneActivity.start(this);
                } else if (key.equals("open_camera")) {//打开相机
                    CameraActivity.start(this);
                } else if (key.equals("open_onePixel")) {//一像素
                    OnePixelActivity.start(this);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the immersion setup from onCreate each time the page returns to the foreground.
        initImmersionBar();
    }
}
