package com.selsalor.tools.xnotch_xoutof10.service;

import android.app.Service;
public class ScreenService extends Service {
}
