/*
 * Checks NoteRepository as ServiceLocator.init hands it out, running on Room under Robolectric.
 * The tests cover insert and read, duplicate skipping, status and attempt counters, saving and
 * editing transcripts, settings defaults, consultation markers, deleting rows and audio, and Flow
 * observation. Each test gets its repository through repository(), built on that test's App. After
 * each test, AppContextHolder.context is cleared.
 */
package fr.dorlaren.carnetvocal

import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppContextHolder
import unnamed.AppSettings
import unnamed.DownloadStatus
import unnamed.MarkerKind
import unnamed.NoteRepository
import unnamed.Marker
import unnamed.RecordingMetadata
import unnamed.RepositoryProvider
import unnamed.ServiceLocator

/** The repository as the app hands it out (App's lazies, ServiceLocator), on Room's runtime. */
@RunWith(RobolectricTestRunner::class)
class NoteRepositoryTest {

    // Each test gets a new App, as a new process would; the first-set context must not outlive it.
    @After
    fun forgetContext() {
        AppContextHolder.context = null
    }

    /**
     * ServiceLocator.init must run before ServiceLocator.repository is read.
     */
    private fun repository(): NoteRepository {
        val app = RuntimeEnvironment.getApplication() as App
        ServiceLocator.init(app)
        return ServiceLocator.repository
    }

    /**
     * A READY note with the edited flag set, 2 attempts and audio at audio/<id>.wav; its current
     * text is "bonjour" and its original text "bonjour docteur".
     */
    private fun note(id: String) = RecordingMetadata(
        id, 1_700_000_000_000L, "Europe/Paris", 4_200L, "audio/$id.wav",
        "bonjour", "bonjour docteur", true, DownloadStatus.READY, 2, null
    )

    @Test
    fun insertedNoteComesBackWithAllItsFields() = runBlocking {
        val repo = repository()
        val note = note("n1")
        assertTrue(repo.insertNote(note))
        assertEquals(note, repo.getNote("n1"))
        assertEquals(listOf(note), repo.getRecordings(false))
    }

    @Test
    fun duplicateInsertIsSkipped() = runBlocking {
        val repo = repository()
        assertTrue(repo.insertNote(note("n1")))
        assertFalse(repo.insertNote(note("n1").copy(transcript = "autre")))
        assertEquals(-1L, repo.db.settingsDao().InsertNote(note("n1")))
        assertEquals("bonjour", repo.getNote("n1")!!.transcript)
    }

    @Test
    fun statusUpdateAndAttemptsIncrementStick() = runBlocking {
        val repo = repository()
        repo.insertNote(note("n1").copy(status = DownloadStatus.PENDING, attempts = 0))
        assertEquals(listOf("n1"), repo.getPendingNotes(5).map { it.id })
        repo.updateStatus("n1", DownloadStatus.TRANSCRIBING)
        assertEquals(1, repo.incrementAttempts("n1"))
        assertEquals(2, repo.incrementAttempts("n1"))
        val stored = repo.getNote("n1")!!
        assertEquals(DownloadStatus.TRANSCRIBING, stored.status)
        assertEquals(2, stored.attempts)
        assertTrue(repo.getPendingNotes(5).isEmpty())
    }

    @Test
    fun transcriptIsSavedReadyOrEmpty() = runBlocking {
        val repo = repository()
        repo.insertNote(note("n1").copy(status = DownloadStatus.TRANSCRIBING))
        repo.insertNote(note("n2").copy(status = DownloadStatus.TRANSCRIBING))
        repo.saveTranscript("n1", "j'ai mal au dos")
        repo.saveTranscript("n2", "  ")
        val n1 = repo.getNote("n1")!!
        assertEquals(DownloadStatus.READY, n1.status)
        assertEquals("j'ai mal au dos", n1.transcript)
        assertEquals("j'ai mal au dos", n1.transcriptOriginal)
        assertFalse(n1.transcriptEdited)
        val n2 = repo.getNote("n2")!!
        assertEquals(DownloadStatus.EMPTY, n2.status)
        assertNull(n2.transcript)
    }

    @Test
    fun settingsHaveDefaultsThenKeepAnUpdate() = runBlocking {
        val repo = RepositoryProvider.get().also { assertTrue(it === repository()) }
        assertEquals(AppSettings(1, true, "base", null, false), repo.getSettings())
        repo.updateSettings { it.copy(onboardingDone = true, keepAudio = false) }
        val stored = repo.loadSettings()
        assertTrue(stored.onboardingDone)
        assertFalse(stored.keepAudio)
        assertEquals("base", stored.whisperTier)
    }

    @Test
    fun consultationMarkerSetsLastConsultationAt() = runBlocking {
        val repo = repository()
        repo.store(Marker("m1", 1_000L, MarkerKind.CONSULTATION, "Dr Martin"))
        repo.store(Marker("m2", 5_000L, MarkerKind.CONSULTATION, null))
        assertEquals(5_000L, repo.getSettings().lastConsultationAt)
        assertEquals(listOf("m1", "m2"), repo.getMarkers().map { it.id })
        repo.remove("m2")
        assertEquals(1_000L, repo.getSettings().lastConsultationAt)
    }

    @Test
    fun deletingANoteRemovesItsRowAndAudio() = runBlocking {
        val repo = repository()
        val audio = File(repo.directory, "audio/n1.wav")
        audio.parentFile!!.mkdirs()
        audio.writeBytes(ByteArray(16))
        repo.insertNote(note("n1"))
        repo.deleteNote("n1")
        assertNull(repo.getNote("n1"))
        assertFalse(audio.exists())
    }

    @Test
    fun deletingAudioKeepsTheRowWithoutPath() = runBlocking {
        val repo = repository()
        val audio = File(repo.directory, "audio/n1.wav")
        audio.parentFile!!.mkdirs()
        audio.writeBytes(ByteArray(16))
        repo.insertNote(note("n1"))
        repo.deleteAudio("n1")
        assertFalse(audio.exists())
        assertNull(repo.getNote("n1")!!.audioPath)
    }

    @Test
    fun observedNoteFollowsAWrite() = runBlocking {
        val repo = repository()
        repo.insertNote(note("n1").copy(status = DownloadStatus.PENDING))
        val firstSeen = CompletableDeferred<Unit>()
        val ready = async {
            withTimeout(10_000) {
                repo.observeNotes("n1")
                    .onEach { firstSeen.complete(Unit) }
                    .first { rows -> rows.single().status == DownloadStatus.READY }
            }
        }
        // The write comes after the first emission, so only the invalidation can bring READY.
        firstSeen.await()
        repo.saveTranscript("n1", "ordonnance")
        assertEquals("ordonnance", ready.await().single().transcript)
    }

    @Test
    fun editedTranscriptIsFlaggedAndMadeReady() = runBlocking {
        val repo = repository()
        repo.insertNote(note("n1").copy(status = DownloadStatus.FAILED, transcriptEdited = false))
        repo.editTranscript("n1", "douleur au genou")
        val edited = repo.getNote("n1")!!
        assertEquals(DownloadStatus.READY, edited.status)
        assertEquals("douleur au genou", edited.transcript)
        assertEquals("bonjour docteur", edited.transcriptOriginal)
        assertTrue(edited.transcriptEdited)
        repo.editTranscript("n1", "bonjour docteur")
        assertFalse(repo.getNote("n1")!!.transcriptEdited)
    }
}
