/*
 * Contract for presenters: attachView and detachView bracket a view's lifetime.
 */
package com.welravex.app.base;

public interface Presenter {
    void detachView();

    void attachView();
}
