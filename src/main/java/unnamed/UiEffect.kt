package unnamed

/** Work MainActivity.handleEffects does for a state change. */
interface UiEffect

object StartRequest : UiEffect

class StopRequest(@JvmField val reason: StopReason) : UiEffect

object SaveRequest : UiEffect

/** The too-short take: its files are discarded and the panel says so. */
object AnnounceRequest : UiEffect

object VibrateRequest : UiEffect

data class KeepScreenOn(@JvmField val keepOn: Boolean) : UiEffect
