/*
 * Adds no callbacks, so implementers answer only the shared DataView callbacks.
 */
package com.welravex.app.contract;

public interface BatteryDataView extends DataView{
}
