package com.selsalor.tools.xnotch_xoutof10.view;

import android.view.View;
public class MyViewBG extends View {
}
