package com.welravex.app.http.bean;

import java.util.List;

/**
 * One page of the watch-face list and the total count of faces.
 */
public class DialTotalBean {

    private List<DialBean> rows;
    private int total;

    public List<DialBean> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }
}
