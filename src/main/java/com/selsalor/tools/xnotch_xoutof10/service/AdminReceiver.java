package com.selsalor.tools.xnotch_xoutof10.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * This app's device admin: its policy (res/xml/device_admin.xml) is force-lock only, which
 * AppUtils.lockScreen uses for lock method 1. LockActivity asks to activate it,
 * AppUtils.removeDeviceAdmin deactivates it.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
