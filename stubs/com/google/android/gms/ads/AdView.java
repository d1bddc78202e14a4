package com.google.android.gms.ads;

import android.widget.FrameLayout;
public class AdView extends FrameLayout {
}
