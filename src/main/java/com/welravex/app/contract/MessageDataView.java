package com.welravex.app.contract;

/**
 * Adds message show and hide to DataView.
 */
public interface MessageDataView extends DataView{

    void showMessage2(String message);

    void hideMessage();
}
