package com.selsalor.tools.xnotch_xoutof10.ImageDowload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick the control panel's background image, keeps a copy of it in the app's files
 * and stores that copy's path under AppUtils.BACKGROUND_PATH_KEY, where the service loads it for
 * background modes 2 and 3. The copy is needed because the picker's read grant ends with this
 * screen; each pick gets a new name because the panel's image loader caches by path.
 */
public class DownloadImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AppUtils.openImagePicker(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            File image = new File(getFilesDir(), "background_" + System.currentTimeMillis());
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(image)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                AppUtils.setStringPreference(this, AppUtils.BACKGROUND_PATH_KEY, image.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
