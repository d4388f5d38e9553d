/*
 * Adds a switch setter that takes an int flag and a boolean, and a setter for a parameter named by
 * a string.
 */
package com.welravex.app.contract;

public interface ConfigCommandView extends ActionView {

    void setSwitchState(int stateFlag, boolean type);

    void setParamValue(String paramType, int value);
}
