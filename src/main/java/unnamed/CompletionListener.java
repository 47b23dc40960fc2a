/*
 * Runs when playback reaches the end. It marks the AudioPlayer COMPLETED, removes its position
 * ticker and reports the end.
 */
package unnamed;

import android.media.MediaPlayer;

/** Played to the end: the button offers to play again. */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlayer player;

    public CompletionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        player.state = PlayerState.COMPLETED;
        player.handler.removeCallbacks(player);
        int duration = player.prepared ? mediaPlayer.getDuration() : 0;
        // Position equals duration, e.g. (COMPLETED, 5000, 5000) for a five-second clip, or 0 and
        // 0 when the player is unprepared.
        player.listener.invoke(PlayerState.COMPLETED, duration, duration);
    }
}
