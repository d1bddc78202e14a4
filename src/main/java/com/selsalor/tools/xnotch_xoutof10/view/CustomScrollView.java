package com.selsalor.tools.xnotch_xoutof10.view;

import android.widget.ScrollView;
public class CustomScrollView extends ScrollView {
}
