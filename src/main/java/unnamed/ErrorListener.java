package unnamed;

import android.media.MediaPlayer;

/** A playback error: the player is unusable until the file is loaded again. */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final AudioPlayer player;

    public ErrorListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        player.state = PlayerState.ERROR;
        player.prepared = false;
        player.handler.removeCallbacks(player);
        player.listener.invoke(PlayerState.ERROR, 0, 0);
        return true;
    }
}
