/*
 * Adds nothing to ActionView, so only the shared loads and firmware check apply.
 */
package com.welravex.app.contract;

public interface ProfileCommandView extends ActionView {
}
