/*
 * Switches the flash torch through CameraManager for the first camera id the system lists. Access
 * errors are not thrown to the caller; they become a CameraErrorEvent posted on the main thread.
 */
package com.selsalor.tools.xnotch_xoutof10.b;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

final class Camera2Torch {

    private static final String TAG = FlashlightController.class.getSimpleName();
    private Context context;
    private CameraManager cameraManager;
    private String cameraId;

    @TargetApi(23)
    Camera2Torch(Context context) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException ignored) {
        }
    }

    @TargetApi(23)
    final void setTorch(final com.squareup.otto.Bus bus, boolean value) {
        try {
            cameraManager.setTorchMode(cameraId, value);
        } catch (CameraAccessException e) {
            final Runnable postCameraError = new Runnable() {
                @Override public void run() {
                    bus.post(new FlashEvents.CameraErrorEvent());
                }
            };
            new Handler(context.getMainLooper()).post(postCameraError);
        }
    }
}
