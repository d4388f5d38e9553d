/*
 * Carries the generic type List<TimeValue> so that Gson can read a JSON array into that list.
 */
package com.welravex.app.presenter;

import app.ble.data.TimeValue;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class DeviceListTypeToken extends TypeToken<List<TimeValue>> {

    DeviceListTypeToken(DeviceDataPresenter outerInstance) {
    }
}
