package com.welravex.app.contract;

/**
 * Synchronous check, added to ActionView, for a switched-on alarm of the bound band.
 */
public interface ConnectionCommandView extends ActionView {

    boolean hasAlarmOn();
}
