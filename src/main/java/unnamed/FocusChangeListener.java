/*
 * Bridges AudioManager focus callbacks to an AudioRecorder by calling setSourceOnce with
 * FOCUS_LOST.
 */
package unnamed;

import android.media.AudioManager;

/**
 * Ends the capture when another app takes the audio focus.
 */
public final class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioRecorder session;

    public FocusChangeListener(AudioRecorder session) {
        this.session = session;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Both permanent and transient losses count; the can-duck loss and every gain fall
        // through, so recording goes on while ducked.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            this.session.setSourceOnce(RecordingSource.FOCUS_LOST);
        }
    }
}
