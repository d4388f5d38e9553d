package com.welravex.app.contract;

/**
 * Synchronous connection check added to ActionView.
 */
public interface ConnectionCommandView extends ActionView {

    boolean isConnected();
}
