/*
 * Remote contract that adds a synchronous fetch of the alarms stored for one band address.
 */
package com.welravex.app.contract;

import app.ble.data.AlarmClockData;

import java.util.List;

public interface AlarmApi extends RemoteApi {

    List<AlarmClockData> fetchAlarms(String mac);
}
