package com.welravex.app.http.bean;

import java.util.List;

/**
 * One page of the watch-face list and the number of faces in all pages.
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
