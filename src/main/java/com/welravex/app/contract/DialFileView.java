/*
 * Presenter contract that saves a file under a given name, reads a file and syncs one sport
 * record.
 */
package com.welravex.app.contract;

import app.ble.data.SportDetailData;

import com.welravex.app.base.Presenter;

import java.io.File;

public interface DialFileView extends Presenter{


    void saveFile(File file,String name);

    void readFile(File file);

    void syncRecord(SportDetailData detail);
}
