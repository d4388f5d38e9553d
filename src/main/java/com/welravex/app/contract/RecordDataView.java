/*
 * Adds showing one sport record and a callback for when the record is reset.
 */
package com.welravex.app.contract;

import app.ble.data.SportDetailData;

public interface RecordDataView extends DataView {


    void showRecord(SportDetailData bean);

    void onRecordReset();

}
