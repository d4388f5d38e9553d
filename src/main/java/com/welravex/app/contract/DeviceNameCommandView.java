/*
 * ActionView subtype that can also show a device name passed to it.
 */
package com.welravex.app.contract;

public interface DeviceNameCommandView extends ActionView{
    void showDeviceName(String deviceName);

}
