/*
 * Adds setting a time range as two long values and saving one sport record.
 */
package com.welravex.app.contract;

import app.ble.data.SportDetailData;

public interface RecordCommandView extends ActionView {


    void setRange(long startTime, long endTime);

    void saveRecord(SportDetailData bean);
}
