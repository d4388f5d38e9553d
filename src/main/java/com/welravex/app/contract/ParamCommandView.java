/*
 * Adds updating a parameter given by name, with its value passed as a string.
 */
package com.welravex.app.contract;

public interface ParamCommandView extends ActionView {

    void updateParam(String paramName, String paramValue);
}
