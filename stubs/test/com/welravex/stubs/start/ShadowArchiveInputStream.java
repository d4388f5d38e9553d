/*
 * A PHONE PART for the start and the tests (not a test): the phone's working folder for the Nordic
 * DFU library's zip reader. An app's process runs in the root folder, and the library names the
 * files of a zip by their canonical path from there; on Robolectric the JVM runs in the project
 * folder, so this shadow resolves them from "/" as the phone does. Used with
 * instrumentedPackages = "no.nordicsemi.android.dfu.internal".
 */
package com.welravex.stubs.start;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream")
public class ShadowArchiveInputStream {
    @Implementation
    protected String validateFilename(String filename, String intendedDir) throws IOException {
        String path = new File(new File("/", intendedDir), filename).getCanonicalPath();
        if (!path.startsWith(new File("/", intendedDir).getCanonicalPath())) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
        return path.substring(1);
    }
}
