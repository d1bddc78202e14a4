/*
 * Turns on the flash in torch mode for a given camera off the main thread, by setting its
 * parameters and then starting the preview. A null camera makes the task do nothing.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.hardware.Camera;
import android.os.AsyncTask;

public final class TorchOnTask extends AsyncTask {

    private Camera camera;

    public TorchOnTask(Camera camera) {

        this.camera = camera;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.setParameters(parameters);
            // The preview is started after the parameters are applied, so it runs with torch mode
            // already set.
            camera.startPreview();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
