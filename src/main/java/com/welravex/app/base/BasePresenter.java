/*
 * Presenter base that binds a view to its model: the constructor reads the view's context and
 * builds the model through createModel, subscriptions are collected through addDisposable, and
 * detachView tears all of it down.
 */
package com.welravex.app.base;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<M extends Model, V extends BaseView> implements Presenter {

    public V view;
    protected M model;
    public Context context;
    private Reference<V> viewRef;
    private CompositeDisposable disposables;


    /**
     * The view must be non-null, because getViewContext is called on it at once.
     */
    public BasePresenter(V view) {
        this.view = view;
        this.context = this.view.getViewContext();
        // createModel runs inside this constructor, before the subclass's field initializers, so
        // it must not read subclass fields.
        model = createModel();
        disposables = new CompositeDisposable();
    }

    protected abstract M createModel();

    public void addDisposable(Disposable disposable) {
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    @Override
    public void attachView() {
        viewRef = new WeakReference<>(view);
    }

    /**
     * Afterwards view, model and the composite are null, so addDisposable drops new subscriptions
     * and any later use of view or model throws NullPointerException.
     */
    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
        }
        if (model != null) {
            model.onDestroy();
        }
        if (disposables != null) {
            disposables.clear();
        }
        disposables = null;
        viewRef = null;
        model = null;
        view = null;
    }

}
