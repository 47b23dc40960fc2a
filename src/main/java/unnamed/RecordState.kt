package unnamed

/** What the main screen's record block shows; MainActivity.refreshState draws one of these. */
interface RecordState

object IdleState : RecordState

class StoppingState(@JvmField val reason: StopReason) : RecordState

/** The order is the done panel's: MainActivity maps the ordinal to its texts. */
enum class DoneReason { NOTED, MAX_REACHED, TOO_SHORT }

data class DoneState(@JvmField val outcome: DoneReason) : RecordState

data class BlockedState(@JvmField val reason: BlockReason) : RecordState

/** Why a recording cannot start. */
interface BlockReason

object LowStorage : BlockReason

object MicBusy : BlockReason

object UnexpectedFailure : BlockReason

enum class HearingLevel { OK, LOW }
