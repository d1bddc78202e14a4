/*
 * Stops the preview and releases a given camera off the main thread. A null camera makes the task
 * do nothing.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.hardware.Camera;
import android.os.AsyncTask;

public final class CameraReleaseTask extends AsyncTask {

    private Camera camera;

    public CameraReleaseTask(Camera camera) {
        this.camera = camera;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (camera != null) {
            // The preview is stopped before release because a camera cannot be used once it has
            // been released.
            camera.stopPreview();
            camera.release();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
