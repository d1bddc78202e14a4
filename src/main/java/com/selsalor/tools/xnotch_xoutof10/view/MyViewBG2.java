package com.selsalor.tools.xnotch_xoutof10.view;

import android.view.View;
public class MyViewBG2 extends View {
}
