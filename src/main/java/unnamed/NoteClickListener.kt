package unnamed

import android.view.View
import androidx.lifecycle.lifecycleScope
import fr.dorlaren.carnetvocal.App
import fr.dorlaren.carnetvocal.ui.NoteActivity
import fr.dorlaren.carnetvocal.work.TranscribeWorker
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * The note screen's buttons, by action: 0 add a marker, 1 delete, 2 back, 3 play/pause, 4 edit,
 * 5 write, 6 cancel the edit, 7 save the edit, 8 retry the transcription.
 */
class NoteClickListener(private val activity: NoteActivity, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val repository = (activity.applicationContext as App).noteRepository
        when (action) {
            0 -> {
                val note = activity.note ?: return
                // A consultation marker at the note's time; store also updates lastConsultationAt.
                activity.lifecycleScope.launch {
                    repository.store(Marker(UUID.randomUUID().toString(), note.recordedAt, MarkerKind.CONSULTATION, null))
                }
            }
            1 -> {
                val note = activity.note ?: return
                activity.lifecycleScope.launch {
                    repository.deleteNote(note.id)
                    activity.finish()
                }
            }
            // Back passes through the edit-mode callback when editing.
            2 -> activity.onBackPressedDispatcher.onBackPressed()
            3 -> activity.audioPlayer.toggle()
            4, 5 -> activity.startEditing(activity.note?.transcript ?: "")
            6 -> activity.confirmLeaveEdit()
            7 -> {
                val note = activity.note ?: return
                val text = activity.trimmedTranscript
                activity.lifecycleScope.launch {
                    EntryStatusUpdater(1, repository, note.id, text)()
                    activity.exitEditMode()
                }
            }
            8 -> {
                val note = activity.note ?: return
                activity.lifecycleScope.launch {
                    repository.retryTranscription(note.id)
                    TranscribeWorker.enqueue(activity)
                }
            }
        }
    }
}
