package com.selsalor.tools.xnotch_xoutof10.activity;

import android.app.Activity;
public class LockActivity extends Activity {
}
