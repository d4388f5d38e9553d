/*
 * Base fragment that loads its data lazily: initData runs once, the first time the fragment has
 * its view ready and is marked visible to the user. Setup is split across lifecycle steps.
 * onCreateView inflates getLayoutId, attaches a new presenter, calls initPage and does the
 * EventBus setup when enabled, and onActivityCreated then calls initView. After that, visibility
 * changes through setUserVisibleHint drive lazyLoad and onInvisible. onDestroyView undoes the
 * presenter and EventBus steps.
 */
package com.welravex.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;

import com.welravex.app.dialog.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<P extends Presenter> extends SimpleImmersionFragment implements BaseView, View.OnClickListener {

    protected View rootView;
    protected Context context;
    protected P presenter;
    /**
     * Cleared after the first initData and never set back, so data loads once per fragment
     * instance even if the view is later recreated.
     */
    private boolean firstLoad = true;
    private boolean visibleToUser;
    /**
     * Set in onActivityCreated and never reset.
     */
    private boolean viewCreated;
    private CompositeDisposable compositeDisposable;
    private LoadingDialog loadingDialog;

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initPage(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void onInvisible();

    public void onViewClick(View v) {
    }

    // loads data once, after the view exists and the fragment is first visible
    protected void lazyLoad() {
        // For example, in a pager the visible hint can arrive before the view exists, so that
        // first call does nothing. onResume repeats the hint once viewCreated is true, and
        // initData runs then.
        if (viewCreated && visibleToUser && firstLoad) {
            initData();
            firstLoad = false;
        }
    }

    /**
     * Off by default; a subclass that returns true gets the EventBus steps in onCreateView and
     * onDestroyView.
     */
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(true);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void showMessage(String msg) {
        // Does nothing once the fragment has no activity to post the Toast on.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        // Runs after onCreateView, so rootView and the work done in initPage are already in place.
        initView();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for Toasts; it holds the host activity as it was when onCreate ran.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        loadingDialog = new LoadingDialog(getContext());
        // A new presenter is made for each view. onDestroyView detaches and nulls it, so it lives
        // only as long as the view does.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView();
        }
        // Runs before the view is returned, and so before initView and initData.
        initPage(savedInstanceState);
        if (isEventBusEnabled()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
        if (isEventBusEnabled()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        presenter = null;
        if (compositeDisposable != null) {
            compositeDisposable.clear();
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies a true hint on resume, giving lazyLoad another chance now that the view may
        // exist.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            lazyLoad();
        } else {
            visibleToUser = false;
            // Called on every false hint, including one that arrives before the view is created,
            // so subclasses must cope with views that are not bound yet.
            onInvisible();
        }
    }

}
