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

    private static final int PICK_IMAGE_REQUEST = 12457;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AppUtils.openImagePicker(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File image = new File(getFilesDir(), "background_" + System.currentTimeMillis());
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(image)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                String previous = AppUtils.getStringPreference(this, AppUtils.BACKGROUND_PATH_KEY, "");
                AppUtils.setStringPreference(this, AppUtils.BACKGROUND_PATH_KEY, image.getAbsolutePath());
                if (previous.startsWith(getFilesDir().getPath())) {
                    new File(previous).delete();
                }
            } catch (IOException e) {
                image.delete();
                e.printStackTrace();
            }
        }
        finish();
    }
}
