/*
 * Seek bar listener that sets the music stream volume to the bar's progress on every change,
 * whether from the user or from code. Touch start and stop are ignored.
 */
package com.soldanex.soldanex;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final SoldanexActivity activity;

    VolumeSeekBarListener(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is used directly as the volume index, and the flags value 0 requests no system
        // volume UI.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }
}
