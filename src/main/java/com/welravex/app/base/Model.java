/*
 * Contract for models; BasePresenter calls onDestroy when its view detaches.
 */
package com.welravex.app.base;

public interface Model {

    void onDestroy();

}
