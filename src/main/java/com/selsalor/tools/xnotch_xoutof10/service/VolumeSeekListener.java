package com.selsalor.tools.xnotch_xoutof10.service;

import android.widget.SeekBar;

final class VolumeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final ControlPanelController controller;

    VolumeSeekListener(ControlPanelController myControlPanelController)
    {
        controller = myControlPanelController;
    }

    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        controller.audioManager.setStreamVolume(3, i, 0);
    }

    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
