package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function3;

/**
 * The note screen's player around one MediaPlayer. Every change of state, and the position while
 * playing, is reported to listener as (state, position ms, duration ms).
 */
public final class AudioPlayer implements Runnable {
    /** Position refresh period while playing. */
    public static final long TICK_MS = 200L;

    public final Function3 listener;
    public MediaPlayer mediaPlayer;
    public PlayerState state;
    public boolean prepared;
    public final Handler handler;

    public AudioPlayer(Function3 listener) {
        this.listener = listener;
        this.state = PlayerState.IDLE;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /** Plays from the current position, or pauses while playing. */
    public final void toggle() {
        MediaPlayer player = mediaPlayer;
        if (player == null || !prepared) {
            return;
        }
        if (state == PlayerState.PLAYING) {
            pause();
            return;
        }
        player.start();
        state = PlayerState.PLAYING;
        notifyState();
        handler.removeCallbacks(this);
        handler.postDelayed(this, TICK_MS);
    }

    public final void pause() {
        MediaPlayer player = mediaPlayer;
        if (player == null || state != PlayerState.PLAYING) {
            return;
        }
        player.pause();
        state = PlayerState.PAUSED;
        handler.removeCallbacks(this);
        notifyState();
    }

    public final void release() {
        handler.removeCallbacks(this);
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            player.release();
        }
        mediaPlayer = null;
        prepared = false;
        state = PlayerState.IDLE;
    }

    /** Reports the state with the player's position and duration. */
    public final void notifyState() {
        MediaPlayer player = mediaPlayer;
        int position = 0;
        int duration = 0;
        if (player != null && prepared) {
            position = player.getCurrentPosition();
            duration = player.getDuration();
        }
        listener.invoke(state, position, duration);
    }

    /** Position ticker: runs on the main thread while playing. */
    @Override
    public final void run() {
        if (state != PlayerState.PLAYING || mediaPlayer == null) {
            return;
        }
        notifyState();
        handler.postDelayed(this, TICK_MS);
    }
}
