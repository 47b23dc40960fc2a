package unnamed;

/** State of the note player. PLAYING and COMPLETED have their own button label and icon. */
public enum PlayerState {
    IDLE,
    PLAYING,
    PAUSED,
    COMPLETED,
    ERROR
}
