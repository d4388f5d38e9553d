/*
 * Declares nothing beyond RemoteApi, so it offers only the shared remote loads.
 */
package com.welravex.app.contract;

public interface WeatherApi extends RemoteApi {
}
