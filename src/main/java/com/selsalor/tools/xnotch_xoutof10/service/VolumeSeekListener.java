/*
 * Applies seek-bar moves directly to the music stream. The bar's maximum is the stream maximum, so
 * progress is already in volume steps.
 */
package com.selsalor.tools.xnotch_xoutof10.service;

import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final ControlPanelController controller;

    VolumeSeekListener(ControlPanelController controller)
    {
        this.controller = controller;
    }

    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Flag 0 sets the volume without the system panel. fromUser is ignored, so programmatic
        // progress changes also set the volume.
        controller.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
