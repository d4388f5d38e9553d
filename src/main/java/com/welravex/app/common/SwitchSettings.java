/*
 * Holds two boolean flags in one process-wide instance, in memory only; both start false and reset
 * on each process start.
 */
package com.welravex.app.common;

public class SwitchSettings {

    /**
     * Volatile so the double-checked creation in getInstance publishes a complete object.
     */
    private static volatile SwitchSettings instance;

    private boolean activeFlag;
    private boolean enabledFlag;

    public static SwitchSettings getInstance() {

        if (instance == null) {
            synchronized (SwitchSettings.class) {
                if (instance == null) {
                    instance = new SwitchSettings();
                }
            }
        }

        return instance;
    }

    public boolean isActiveFlag() {
        return activeFlag;
    }

    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    public void setActiveFlag(boolean activeFlag) {
        this.activeFlag = activeFlag;
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }
}
