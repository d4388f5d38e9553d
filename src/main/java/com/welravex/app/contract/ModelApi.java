package com.welravex.app.contract;

/**
 * Adds nothing to RemoteApi; kept as its own type to inject or mock.
 */
public interface ModelApi extends RemoteApi {
}
