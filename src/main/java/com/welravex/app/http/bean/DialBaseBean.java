/*
 * Holds two boolean flags, footer and empty, that DialBean inherits; both start false, change only
 * through their setters, and are the only fields this toString reports.
 */
package com.welravex.app.http.bean;

/**
 * 时钟抽象类
 */
public class DialBaseBean {

    private boolean footer;
    private boolean empty;

    public boolean isEmpty() {
        return empty;
    }

    public boolean isFooter() {
        return footer;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setFooter(boolean footer) {
        this.footer = footer;
    }

    @Override
    public String toString() {
        return "DialBaseBean{" +
                "footer=" + footer +
                ", empty=" + empty +
                '}';
    }
}
