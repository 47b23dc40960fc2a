package unnamed

/** The record block's state, and the clock values of the recording in progress. */
class StateHolder {
    @JvmField
    var state: RecordState = IdleState

    /** elapsedRealtime at the start of the recording. */
    @JvmField
    var startedAt: Long = 0L

    /** elapsedRealtime when a voice was last heard. */
    @JvmField
    var lastVoiceAt: Long = 0L

    /** Blocks the record block for [reason]; the screen no longer needs to stay on. */
    fun effectsFor(reason: BlockReason): List<UiEffect> {
        state = BlockedState(reason)
        return listOf(KeepScreenOn(false))
    }
}
