package unnamed

import androidx.work.Logger

/** Forwards to Logger.tagWithPrefix("WorkerFactory"), the tag WorkManager's worker factory logs under. */
object WorkerTags {
    @JvmField
    val TAG: String = Logger.tagWithPrefix("WorkerFactory")
}
