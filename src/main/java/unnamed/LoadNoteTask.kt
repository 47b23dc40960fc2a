package unnamed

import fr.dorlaren.carnetvocal.App
import fr.dorlaren.carnetvocal.ui.NoteActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * The note screen's loader: follows the note in the repository and binds each new version; a note
 * that disappears closes the screen.
 */
class LoadNoteTask(
    private val activity: NoteActivity,
    completion: Continuation<*>?,
    arity: Int,
) : Function2<CoroutineScope, Continuation<in Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { follow() }.startCoroutineUninterceptedOrReturn(completion)

    private suspend fun follow() {
        val id = activity.bindingLazy.value as String
        val repository = (activity.applicationContext as App).noteRepository
        repository.observeNotes(id).collect { rows ->
            val note = rows.firstOrNull()
            if (note == null) {
                activity.finish()
                return@collect
            }
            activity.note = note
            activity.bindNote(note)
        }
    }
}
