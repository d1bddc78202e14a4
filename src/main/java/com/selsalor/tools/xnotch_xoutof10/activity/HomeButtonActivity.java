package com.selsalor.tools.xnotch_xoutof10.activity;

import android.support.v7.app.AppCompatActivity;
public class HomeButtonActivity extends AppCompatActivity {
}
