/*
 * Row model for a sport list carrying a type and a month plus either a distance or a
 * SportDetailData, depending on which constructor built it.
 */
package com.welravex.app.bean;

import app.ble.data.SportDetailData;

public class SportListAdapterBean {
    private int type;
    private double distance;
    private int month;
    private SportDetailData sportDetailData;

    /**
     * Leaves distance at 0.0, so rows built here report no distance.
     */
    public SportListAdapterBean(int type, int month, SportDetailData sportDetailData) {
        this.month = month;
        this.type = type;
        this.sportDetailData = sportDetailData;
    }

    /**
     * Leaves sportDetailData null, so code reading getSportDetailData on such a row must check for
     * null first.
     */
    public SportListAdapterBean(int type, double distance, int month) {
        this.type = type;
        this.distance = distance;
        this.month = month;
    }

    public double getDistance() {
        return distance;
    }

    public int getMonth() {
        return month;
    }

    public SportDetailData getSportDetailData() {
        return sportDetailData;
    }

    public int getType() {
        return type;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSportDetailData(SportDetailData sportDetailData) {
        this.sportDetailData = sportDetailData;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints sportDetailData through its own toString, or null when the row has none.
     */
    @Override
    public String toString() {
        return "SportListAdapterBean{" +
                "type=" + type +
                ", distance=" + distance +
                ", month=" + month +
                ", sportDetailData=" + sportDetailData +
                '}';
    }
}
