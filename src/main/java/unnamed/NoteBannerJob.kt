/*
 * Writes a note through the application's note repository on its own dispatcher, then shows the
 * "added" banner with the note's label, either after inserting a new note or after updating an
 * existing one.
 */
package unnamed

import fr.dorlaren.carnetvocal.App
import fr.dorlaren.carnetvocal.ui.NoteActivity
import kotlinx.coroutines.withContext

/** Tâches longues de la bannière de [NoteActivity]. */
internal class NoteBannerJob(
    private val activity: NoteActivity,
    private val note: RecordingMetadata,
) {

    suspend fun showBannerAfterLoad() {
        val repository = (activity.applicationContext as App).noteRepository
        // The insert runs on the repository dispatcher; the banner is shown only after it
        // completes, back in the caller's context.
        withContext(repository.dispatcher) { repository.insertNote(note) }
        activity.banner.show(
            activity.getString(fr.dorlaren.carnetvocal.R.string.note_banner_added, noteLabel(activity, note)),
        )
    }

    suspend fun showBannerAfterEdit() {
        val repository = (activity.applicationContext as App).noteRepository
        // Both paths show the same note_banner_added message.
        withContext(repository.dispatcher) { repository.db.settingsDao().updateNote(note) }
        activity.banner.show(
            activity.getString(fr.dorlaren.carnetvocal.R.string.note_banner_added, noteLabel(activity, note)),
        )
    }
}
