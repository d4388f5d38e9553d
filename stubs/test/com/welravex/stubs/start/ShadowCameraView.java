/*
 * A PHONE PART for the start and the tests (not a test): the phone's camera behind CameraView (the
 * real library), which has no camera on Robolectric. Opening does nothing; taking a picture hands
 * the screen's listeners a picture, as the library does with the phone's camera, and counts it.
 * Used with instrumentedPackages = "com.otaliastudios.cameraview".
 */
package com.welravex.stubs.start;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@Implements(CameraView.class)
public class ShadowCameraView extends ShadowViewGroup {
    public static int pictures;
    public static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

    @RealObject
    CameraView view;

    @Implementation
    protected void open() {
    }

    /** The camera takes the picture and hands it to the screen's listeners, as the library does. */
    @Implementation
    protected void takePicture() {
        pictures++;
        PictureResult.Stub stub = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        stub.data = JPEG;
        PictureResult result = ReflectionHelpers.callConstructor(PictureResult.class, ClassParameter.from(PictureResult.Stub.class, stub));
        for (CameraListener listener : ReflectionHelpers.<List<CameraListener>>getField(view, "mListeners")) {
            listener.onPictureTaken(result);
        }
    }
}
