package com.selsalor.tools.xnotch_xoutof10.service;

import android.service.notification.NotificationListenerService;
public class RemoteControllerService extends NotificationListenerService {
}
