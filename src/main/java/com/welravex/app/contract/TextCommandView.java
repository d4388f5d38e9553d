package com.welravex.app.contract;

/**
 * Adds a two-part text send to the common ActionView callbacks.
 */
public interface TextCommandView extends ActionView {

    void sendMessage(String title, String content);
}
