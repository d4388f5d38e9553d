/*
 * DataView subtype that can also show a list of step records.
 */
package com.welravex.app.contract;

import app.ble.data.StepData;

import java.util.List;

public interface HealthDataView  extends DataView {

    void showStepRecords(List<StepData> data);

}
