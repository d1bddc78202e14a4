package com.selsalor.tools.xnotch_xoutof10.view;

import android.widget.LinearLayout;
public class CustomLayoutLand extends LinearLayout {
}
