package com.selsalor.tools.xnotch_xoutof10.ImageDowload;

import android.app.Activity;
public class DownloadImage extends Activity {
}
