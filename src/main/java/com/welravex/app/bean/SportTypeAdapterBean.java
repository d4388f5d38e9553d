/*
 * Selectable label: a type string with a checked flag; the no-arg constructor leaves type null and
 * unchecked.
 */
package com.welravex.app.bean;

public class SportTypeAdapterBean {
    private boolean isChecked;
    private String type;

    public SportTypeAdapterBean() {
    }

    public SportTypeAdapterBean(boolean isChecked, String type) {
        this.isChecked = isChecked;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The parameter name differs from the field, so the bare assignment writes the field without
     * this.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SportTypeAdapterBean{" +
                "isChecked=" + isChecked +
                ", type='" + type + '\'' +
                '}';
    }
}
