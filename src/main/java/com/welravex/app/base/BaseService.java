/*
 * Base for services that work with a presenter. onCreate builds and attaches the presenter from
 * createPresenter. onDestroy detaches and drops it, then disposes every subscription gathered
 * through addDisposable. onBind returns null, so these services can be started but not bound.
 */
package com.welravex.app.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welravex.app.util.LogHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseService<P extends Presenter> extends Service implements BaseView {

    protected P presenter;

    protected CompositeDisposable compositeDisposable;

    protected abstract P createPresenter();

    /**
     * Creates the shared set on first use. Once onDestroy has disposed it, RxJava disposes any
     * newly added item at once, so work added after destruction never runs.
     */
    protected void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.detachView();
        }
        presenter = null;
        // clear disposes the current items; dispose also makes the set reject later additions.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
            compositeDisposable.dispose();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A service has no screen: messages go to the log and there is no loading indicator.
     */
    @Override
    public void showMessage(String msg) {
        LogHelper.info(getClass(), msg);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Gives the presenter this service as its Context.
     */
    @Override
    public Context getViewContext() {
        return this;
    }
}
