package unnamed

import fr.dorlaren.carnetvocal.ui.MainActivity

/** Keeps the main screen's list on the newest state of the notes table while the screen lives. */
suspend fun refreshLoop(activity: MainActivity) {
    activity.viewModel().repository.observe().collect { rows ->
        @Suppress("UNCHECKED_CAST")
        val notes = (rows as Pair<List<RecordingMetadata>, *>).first
        activity.adapter.submit(notes)
    }
}
