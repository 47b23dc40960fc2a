package unnamed

import fr.dorlaren.carnetvocal.ui.NoteActivity
import kotlinx.coroutines.withContext

/** Tâches longues de la bannière de [NoteActivity]. */
internal class NoteBannerJob(
    private val activity: NoteActivity,
    private val note: Note,
) {

    suspend fun showBannerAfterLoad() {
        val repository = activity.viewModel().repository
        // The banner appears only after the load completes on the repository dispatcher; an
        // exception skips it.
        withContext(repository.dispatcher) { repository.loadNote(note) }
        activity.banner.show(
            activity.getString(fr.dorlaren.carnetvocal.R.string.note_banner_added, noteLabel(activity, note)),
        )
    }

    suspend fun showBannerAfterEdit() {
        val repository = activity.viewModel().repository
        // Same banner string as after a load, shown only once the update has completed.
        withContext(repository.dispatcher) { repository.updateNote(note) }
        activity.banner.show(
            activity.getString(fr.dorlaren.carnetvocal.R.string.note_banner_added, noteLabel(activity, note)),
        )
    }
}
