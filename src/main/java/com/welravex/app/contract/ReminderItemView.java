/*
 * Adds showing a list of sleep data as reminder items, plus an error callback for those items.
 */
package com.welravex.app.contract;

import app.ble.data.SleepData;

import java.util.List;

public interface ReminderItemView extends DataView{

    void showReminderItems(List<SleepData> list);

    void showItemsError();
}
