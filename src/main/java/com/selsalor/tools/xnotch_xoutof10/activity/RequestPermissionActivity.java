package com.selsalor.tools.xnotch_xoutof10.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

/**
 * Asks, one button each, for the grants that AppUtils.hasAllPermissions checks, through the
 * platform's own request or settings screen. Once all are granted it goes on to the main screen.
 */
public class RequestPermissionActivity extends AppCompatActivity implements View.OnClickListener {
    private View notificationButton, storageButton, cameraButton, overlayButton, writeSettingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        notificationButton = findViewById(R.id.perm_notification);
        storageButton = findViewById(R.id.perm_storage);
        cameraButton = findViewById(R.id.perm_camera);
        overlayButton = findViewById(R.id.perm_overlay);
        writeSettingsButton = findViewById(R.id.perm_write_settings);
        notificationButton.setOnClickListener(this);
        storageButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        overlayButton.setOnClickListener(this);
        writeSettingsButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings screens come back here, so every return re-reads the grants.
        refresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refresh();
    }

    @Override
    public void onClick(View v) {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        if (v == notificationButton) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else if (v == storageButton) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else if (v == cameraButton) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else if (v == overlayButton) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri));
        } else if (v == writeSettingsButton) {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri));
        }
    }

    // Goes on to the main screen once all is granted.
    private void refresh() {
        if (AppUtils.hasAllPermissions(this)) {
            Intent intent = new Intent(this, HomeButtonActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
