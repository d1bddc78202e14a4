package com.selsalor.tools.xnotch_xoutof10.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.service.AdminReceiver;

/**
 * Asks the system to activate AdminReceiver as this app's device admin (needed by lock method 1),
 * then finishes, handing the system's answer on as its own result.
 */
public class LockActivity extends Activity {

    private static final int ADD_DEVICE_ADMIN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, AdminReceiver.class));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_description));
            startActivityForResult(intent, ADD_DEVICE_ADMIN_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_DEVICE_ADMIN_REQUEST) {
            setResult(resultCode);
            finish();
        }
    }
}
