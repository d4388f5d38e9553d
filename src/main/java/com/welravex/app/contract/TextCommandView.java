package com.welravex.app.contract;

/**
 * Adds the load of the step days of a range to the common ActionView loads.
 */
public interface TextCommandView extends ActionView {

    void loadStepRecords(String start, String end);
}
