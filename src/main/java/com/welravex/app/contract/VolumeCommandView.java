/*
 * Adds setting the volume as an int and restoring the volume.
 */
package com.welravex.app.contract;

public interface VolumeCommandView extends ActionView {

    void setVolume(int volume);

    void restoreVolume();
}
