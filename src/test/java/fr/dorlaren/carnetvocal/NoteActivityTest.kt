/*
 * Drives the note screen: each test inserts a row, and by default a 44-byte file, through the
 * app's repository, then opens NoteActivity with the note id as an extra. open waits until the
 * activity has loaded the note. Room answers on its own threads, so waitFor idles the main looper
 * until the view or the stored row shows each change. The tests cover display, missing audio,
 * editing, manual writing, retry, deletion, markers, playback and Back while editing.
 */
package fr.dorlaren.carnetvocal

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.work.Configuration
import androidx.work.WorkManager
import fr.dorlaren.carnetvocal.ui.NoteActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.AppContextHolder
import unnamed.DownloadStatus
import unnamed.MarkerKind
import unnamed.ModelFileLookup
import unnamed.RecordingMetadata

/** The note screen, opened as the main screen's list opens it: an Intent with the note id. */
@RunWith(RobolectricTestRunner::class)
class NoteActivityTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * A getter, so each access reads app.noteRepository again.
     */
    private val repository get() = app.noteRepository
    /**
     * Fixed recording time; the marker test expects the consultation to carry exactly this value.
     */
    private val recordedAt = 1_760_000_000_000L

    private fun wavFile(id: String) = File(app.filesDir, "audio/$id.wav")

    /**
     * Builds a note with transcript as both current and original text and the edited flag false,
     * leaving the remaining constructor arguments at their defaults. It writes 44 zero bytes to
     * the note's audio path unless withAudio is false, stores the row synchronously and returns
     * it.
     */
    private fun insert(
        id: String,
        status: DownloadStatus,
        transcript: String? = null,
        withAudio: Boolean = true,
    ): RecordingMetadata {
        val note = RecordingMetadata(
            id, recordedAt, "Europe/Paris", 4_000L, "audio/$id.wav",
            transcript, transcript, false, status,
        )
        if (withAudio) {
            wavFile(id).parentFile!!.mkdirs()
            wavFile(id).writeBytes(ByteArray(44))
        }
        runBlocking { repository.insertNote(note) }
        return note
    }

    /**
     * Blocking read of the stored row; null once the note is deleted.
     */
    private fun row(id: String) = runBlocking { repository.getNote(id) }

    /** Runs the main looper until [done] holds (Room answers on its own threads). */
    private fun waitFor(done: () -> Boolean) = idleMainLooperUntil("timed out", 10_000, done)

    /**
     * The note id travels in the "fr.dorlaren.carnetvocal.NOTE_ID" extra. Waiting for note to be
     * non-null ensures the views are bound before a test reads them.
     */
    private fun open(id: String): ActivityController<NoteActivity> {
        val intent = Intent(app, NoteActivity::class.java).putExtra("fr.dorlaren.carnetvocal.NOTE_ID", id)
        val controller = Robolectric.buildActivity(NoteActivity::class.java, intent).setup()
        waitFor { controller.get().note != null }
        return controller
    }

    @Test
    fun openingAReadyNoteShowsItsTranscript() {
        insert("n1", DownloadStatus.READY, "J'ai mal au genou depuis hier.")
        val activity = open("n1").get()
        assertEquals("J'ai mal au genou depuis hier.", activity.transcriptText.text.toString())
        assertEquals(View.VISIBLE, activity.transcriptText.visibility)
        assertEquals(app.getString(R.string.note_status_auto), activity.subtitle.text.toString())
        assertTrue(activity.title.text.isNotBlank())
        assertEquals(View.VISIBLE, activity.audioBlock.visibility)
        assertEquals(View.VISIBLE, activity.editButton.visibility)
    }

    @Test
    fun aNoteWithoutItsAudioShowsTheMissingBlock() {
        // The row still names an audio path, but without the file the audio block is hidden and
        // the missing block shown.
        insert("n0", DownloadStatus.READY, "Texte", withAudio = false)
        val activity = open("n0").get()
        assertEquals(View.GONE, activity.audioBlock.visibility)
        assertEquals(View.VISIBLE, activity.audioMissing.visibility)
    }

    @Test
    fun editingAndSavingChangesTheRowAndTheStatusLine() {
        insert("n2", DownloadStatus.READY, "Mal au dos")
        val activity = open("n2").get()
        activity.editButton.performClick()
        assertTrue(activity.inEditMode)
        activity.transcriptEdit.setText("Mal au dos, côté gauche ")
        activity.findViewById<View>(R.id.saveEdit)!!.performClick()
        // Both conditions are waited for, since the save and the return to read mode complete
        // asynchronously.
        waitFor { row("n2")?.transcript == "Mal au dos, côté gauche" && !activity.inEditMode }
        val saved = row("n2")!!
        assertTrue(saved.transcriptEdited)
        assertEquals("Mal au dos", saved.transcriptOriginal)
        waitFor { activity.subtitle.text.toString() == app.getString(R.string.note_status_corrected) }
        assertEquals("Mal au dos, côté gauche", activity.transcriptText.text.toString())
    }

    @Test
    fun writingATextForAnEmptyNoteMakesItReady() {
        insert("n3", DownloadStatus.EMPTY)
        val activity = open("n3").get()
        assertEquals(View.VISIBLE, activity.writeButton.visibility)
        activity.writeButton.performClick()
        activity.transcriptEdit.setText("Écrit à la main")
        activity.findViewById<View>(R.id.saveEdit)!!.performClick()
        waitFor { row("n3")?.status == DownloadStatus.READY }
        assertEquals("Écrit à la main", row("n3")!!.transcript)
        waitFor { activity.subtitle.text.toString() == app.getString(R.string.note_status_manual) }
    }

    @Test
    fun retryOnAFailedNoteWhoseAttemptsAreUsedTranscribesItAgain() {
        // The app leaves WorkManager to its default start-up, which a test has to do itself.
        try {
            // This executor runs each work item on the calling thread. The catch covers the case
            // where WorkManager was already initialised in this process.
            WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
        } catch (alreadyDone: IllegalStateException) {
        }
        AppContextHolder.context = app
        File(app.filesDir, "models/" + ModelFileLookup.whisperFileName("base")).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(64))
        insert("n4", DownloadStatus.FAILED)
        WhisperEngineTest.writeWav(wavFile("n4"), FloatArray(32_000).also { WhisperEngineTest.burst(it, 0.5, 1.5, 440.0) })
        runBlocking { repeat(5) { repository.incrementAttempts("n4") } }
        val activity = open("n4").get()
        assertEquals(View.VISIBLE, activity.failedBlock.visibility)
        activity.retryButton.performClick()
        waitFor { row("n4")?.status == DownloadStatus.READY }
        assertTrue(row("n4")!!.transcript!!.startsWith("Passage 1"))
    }

    @Test
    fun deleteRemovesRowAndWavAndCloses() {
        insert("n5", DownloadStatus.READY, "À supprimer")
        val activity = open("n5").get()
        assertTrue(wavFile("n5").exists())
        activity.deleteButton.performClick()
        waitFor { activity.isFinishing }
        assertNull(row("n5"))
        assertFalse(wavFile("n5").exists())
    }

    @Test
    fun addMarkerStoresAConsultationAndUpdatesTheSettings() {
        insert("n6", DownloadStatus.READY, "Avant la visite")
        val activity = open("n6").get()
        activity.addMarkerButton.performClick()
        waitFor { runBlocking { repository.getSettings().lastConsultationAt } == recordedAt }
        val markers = runBlocking { repository.getMarkers() }
        assertEquals(1, markers.size)
        assertEquals(MarkerKind.CONSULTATION, markers[0].kind)
        assertEquals(recordedAt, markers[0].at)
    }

    @Test
    fun playSwitchesTheButtonToPause() {
        insert("n7", DownloadStatus.READY, "Écoute")
        // ShadowMediaPlayer can only prepare a data source it has media info for: here a duration
        // of 4_000 and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(wavFile("n7").absolutePath),
            ShadowMediaPlayer.MediaInfo(4_000, 0),
        )
        val activity = open("n7").get()
        waitFor { activity.audioPlayer.prepared }
        assertEquals(app.getString(R.string.player_play), activity.playButton.text.toString())
        activity.playButton.performClick()
        assertEquals(app.getString(R.string.player_pause), activity.playButton.text.toString())
        // The position is kept current while it plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        // After 1_100 of looper time the position reads 0 minutes 01 seconds, with narrow no-break
        // spaces around the colon.
        assertTrue(activity.playPosition.text.toString().startsWith("0\u202f:\u202f01"))
        activity.playButton.performClick()
        assertEquals(app.getString(R.string.player_play), activity.playButton.text.toString())
    }

    @Test
    fun leavingEditModeWithChangesAsksFirst() {
        insert("n8", DownloadStatus.READY, "Texte d'origine")
        val activity = open("n8").get()
        activity.editButton.performClick()
        activity.transcriptEdit.setText("Texte changé")
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(activity.inEditMode)
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.inEditMode)
        assertEquals("Texte d'origine", activity.transcriptText.text.toString())
        assertEquals("Texte d'origine", row("n8")!!.transcript)
    }

    @Test
    fun leavingEditModeWithoutChangesDoesNotAsk() {
        insert("n9", DownloadStatus.READY, "Inchangé")
        val activity = open("n9").get()
        activity.editButton.performClick()
        activity.transcriptEdit.setText("Inchangé  ")
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.inEditMode)
        assertNull(ShadowDialog.getLatestDialog())
        // Back outside edit mode closes the screen.
        activity.findViewById<View>(R.id.back)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
