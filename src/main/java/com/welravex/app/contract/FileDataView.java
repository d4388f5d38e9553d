/*
 * DataView subtype that can also list files, report a delete result and show a file name.
 */
package com.welravex.app.contract;

import java.io.File;
import java.util.List;

public interface FileDataView extends DataView {

    void showFiles(List<File> list);

    void showDeleteResult();

    void showFileName(String fileName);
}
