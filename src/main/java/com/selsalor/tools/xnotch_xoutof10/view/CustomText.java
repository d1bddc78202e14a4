package com.selsalor.tools.xnotch_xoutof10.view;

import android.widget.TextView;
public class CustomText extends TextView {
}
