package com.selsalor.tools.xnotch_xoutof10.view;

import android.support.v7.widget.LinearLayoutManager;
public class SpeedyLinearLayoutManager extends LinearLayoutManager {
}
