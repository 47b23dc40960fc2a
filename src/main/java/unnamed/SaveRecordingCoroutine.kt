package unnamed

import fr.dorlaren.carnetvocal.ui.MainActivity
import fr.dorlaren.carnetvocal.work.TranscribeWorker
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Saves a finished take: the note row (PENDING), then the capture is confirmed (its side file
 * goes) and transcription is queued. [completion] is the compiled call's unused slot.
 */
class SaveRecordingCoroutine(
    private val activity: MainActivity,
    private val entry: RecordingMetadata,
    private val result: CaptureResult,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.viewModel()
        viewModel.repository.insertNote(entry)
        viewModel.recorder.confirm(result)
        TranscribeWorker.enqueue(activity.applicationContext)
    }
}
