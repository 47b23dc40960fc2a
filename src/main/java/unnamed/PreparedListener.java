/*
 * When MediaPlayer reports preparation done, marks the AudioPlayer prepared and IDLE, then
 * notifies it so listeners see both changes.
 */
package unnamed;

import android.media.MediaPlayer;

/** The file is ready: the player can start. */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioPlayer player;

    public PreparedListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        player.prepared = true;
        player.state = PlayerState.IDLE;
        player.notifyState();
    }
}
