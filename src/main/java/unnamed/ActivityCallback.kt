package unnamed

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import fr.dorlaren.carnetvocal.R
import fr.dorlaren.carnetvocal.ui.MainActivity
import fr.dorlaren.carnetvocal.work.TranscribeWorker
import kotlinx.coroutines.launch

/**
 * One-argument callbacks of the main screen, picked by [kind]: 0 retries a failed transcription,
 * 1 words a note's status, 2 takes the microphone permission's answer, 3 opens a note.
 */
class ActivityCallback(private val activity: MainActivity, private val kind: Int) : (Any?) -> Any?, MicPermissionListener {

    override fun onResult(granted: Boolean) {
        invoke(granted)
    }

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val note = value as RecordingMetadata
                activity.lifecycleScope.launch {
                    activity.viewModel().repository.retryTranscription(note.id)
                    TranscribeWorker.enqueue(activity)
                }
            }
            1 -> {
                val note = value as RecordingMetadata
                return activity.getString(
                    when (note.status) {
                        DownloadStatus.PENDING, DownloadStatus.TRANSCRIBING -> R.string.note_status_pending
                        // As on the note screen: a text with no original transcript was written by hand.
                        DownloadStatus.READY -> if (note.transcriptOriginal.isNullOrBlank() && !note.transcript.isNullOrBlank()) R.string.note_status_manual
                            else if (note.transcriptEdited) R.string.note_status_corrected else R.string.note_status_auto
                        DownloadStatus.EMPTY -> R.string.note_no_speech
                        DownloadStatus.FAILED -> R.string.note_status_failed
                    },
                )
            }
            2 -> {
                // The microphone permission's answer: granted clears the block, refused redraws it
                // with whether the system will still ask.
                val holder = activity.stateHolder
                val state = holder.state
                if (state is BlockedState && state.reason is MicPermissionDenied) {
                    if (value == true) {
                        holder.state = IdleState
                        activity.handleEffects(emptyList())
                    } else {
                        activity.handleEffects(holder.effectsFor(MicPermissionDenied(activity.permissionHelper.shouldShowMicRationale())))
                    }
                }
            }
            else -> {
                val note = value as RecordingMetadata
                activity.startActivity(
                    Intent().setClassName(activity, "fr.dorlaren.carnetvocal.ui.NoteActivity").putExtra("fr.dorlaren.carnetvocal.NOTE_ID", note.id),
                )
            }
        }
        return Unit
    }
}
