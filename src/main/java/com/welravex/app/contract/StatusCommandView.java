package com.welravex.app.contract;

/**
 * Shows a status as a title and content pair.
 */
public interface StatusCommandView  extends ActionView {

    void showStatus(String title, String content);
}
