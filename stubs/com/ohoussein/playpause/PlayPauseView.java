package com.ohoussein.playpause;

import android.widget.FrameLayout;
public class PlayPauseView extends FrameLayout {
}
