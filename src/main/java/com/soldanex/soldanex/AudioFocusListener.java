/*
 * Stops the service's playback on every focus loss, transient or permanent, because each loss
 * constant is negative; focus gains are ignored.
 */
package com.soldanex.soldanex;

import android.media.AudioManager;

/**
 * Audio focus lost: stops playback.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final PlayerService service;

    AudioFocusListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange < 0) {
            service.stopPlayback(true);
        }
    }
}
