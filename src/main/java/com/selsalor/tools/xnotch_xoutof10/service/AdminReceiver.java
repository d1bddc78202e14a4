package com.selsalor.tools.xnotch_xoutof10.service;

import android.app.admin.DeviceAdminReceiver;
public class AdminReceiver extends DeviceAdminReceiver {
}
