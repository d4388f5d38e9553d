package com.welravex.app.base;

import android.content.Context;

/**
 * Contract a presenter relies on. getViewContext must return a context when the presenter is
 * constructed.
 */
public interface BaseView<T> {

    void showMessage(String msg);

    void showLoading();

    void hideLoading();


    Context getViewContext();
}
