package com.selsalor.tools.xnotch_xoutof10.view;

import android.widget.LinearLayout;
public class CustomLayout extends LinearLayout {
}
