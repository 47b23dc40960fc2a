package unnamed

import android.content.Context
import fr.dorlaren.carnetvocal.work.TranscribeWorker

/** Queues the transcription of the PENDING notes. */
class ProcessingScheduler(private val context: Context) {
    fun schedule() {
        TranscribeWorker.enqueue(context)
    }
}
