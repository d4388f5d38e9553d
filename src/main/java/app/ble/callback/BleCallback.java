/*
 * Combines the event-callback and marker interfaces into one type and adds no methods of its own.
 */
package app.ble.callback;

public interface BleCallback extends BleEventCallback, BleMarker {

}
