/*
 * Drives MainActivity and OnboardingActivity under Robolectric, each test with a fresh App and its
 * note repository. A first launch forwards to onboarding, whose start button stores onboardingDone
 * and returns to a main screen that then stays. Stored notes fill the list with a status on each
 * row, and a tap opens NoteActivity. The footer opens the report and settings screens, and the
 * model banner shows the pending state and enqueues the model's download.
 */
package fr.dorlaren.carnetvocal

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.dorlaren.carnetvocal.ui.MainActivity
import fr.dorlaren.carnetvocal.ui.OnboardingActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppContextHolder
import unnamed.DownloadStatus
import unnamed.RecordingMetadata

/** The app's start from the launcher: first-run onboarding, then the main screen and its list of notes. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * A getter, not a stored value, so each access reads the current test's application.
     */
    private val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Each test has its own App; the process-wide context (set once per process) follows it. */
    @Before
    fun useThisTestsApp() {
        // Set before any activity is built, so code that reads the process-wide context reaches
        // this test's App and its database.
        AppContextHolder.context = app
        // A new App per test: the once-per-process preload runs again.
        MainActivity.initialized = false
    }

    /** Runs the main looper until [done] holds, letting Room's threads answer in between. */
    private fun waitFor(done: () -> Boolean) = idleMainLooperUntil("timed out", 10_000, done)

    @Test
    fun firstLaunchGoesThroughOnboardingOnce() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var next: Intent? = null
        // The lambda writes next on each pass, so the loop ends holding the started intent.
        waitFor { next = shadowOf(main).nextStartedActivity; next != null }
        assertEquals(OnboardingActivity::class.java.name, next!!.component!!.className)
        // MainActivity finishes itself when it hands over to onboarding.
        assertTrue(main.isFinishing)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, next).setup().get()
        onboarding.findViewById<View>(R.id.onboardingStart)!!.performClick()
        var afterOnboarding: Intent? = null
        waitFor { afterOnboarding = shadowOf(onboarding).nextStartedActivity; afterOnboarding != null }
        assertEquals(MainActivity::class.java.name, afterOnboarding!!.component!!.className)
        assertTrue(onboarding.isFinishing)
        // The click persisted the flag, which is read back straight from the repository.
        assertTrue(runBlocking { app.noteRepository.loadSettings() }.onboardingDone)

        // The main screen now stays, and shows itself once its start-up job is done.
        val relaunched = Robolectric.buildActivity(MainActivity::class.java, afterOnboarding).setup().get()
        waitFor { relaunched.rootView.visibility == View.VISIBLE }
        assertFalse(relaunched.isFinishing)
        // Comparing as strings makes a failure print the intent that was started.
        assertEquals(null, shadowOf(relaunched).nextStartedActivity?.toString())
    }

    @Test
    fun storedNotesAreListedAndATapOpensTheNote() {
        val repository = app.noteRepository
        runBlocking {
            repository.updateSettings { it.copy(onboardingDone = true) }
            // Timestamps rise from note to note, and the row checks below depend on that order:
            // row 1 must be note-b.
            repository.insertNote(RecordingMetadata("note-a", 1_700_000_000_000, "Europe/Paris", 42_000, "audio/note-a.wav"))
            repository.insertNote(RecordingMetadata("note-b", 1_700_000_600_000, "Europe/Paris", 5_000, "audio/note-b.wav"))
            // Transcribed, and written by hand on the note screen after the transcription failed.
            repository.insertNote(RecordingMetadata("note-c", 1_700_000_700_000, "Europe/Paris", 5_000, null, "Dit", "Dit", false, DownloadStatus.READY))
            // FAILED with no transcript, then edited by hand, so it counts as manual.
            repository.insertNote(RecordingMetadata("note-d", 1_700_000_800_000, "Europe/Paris", 5_000, null, null, null, false, DownloadStatus.FAILED))
            repository.editTranscript("note-d", "Écrit")
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(2131296548)!!
        waitFor {
            // A RecyclerView creates its rows only during layout. Each pass measures at 1080 px
            // wide with unbounded height and lays out at the full measured height, which makes
            // every bound row a child.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
            list.layout(0, 0, 1080, list.measuredHeight)
            list.childCount == 4
        }
        assertEquals(4, list.adapter!!.itemCount)
        val status = { row: Int -> list.getChildAt(row).findViewById<TextView>(R.id.recordingStatus)!!.text.toString() }
        // Rows 0, 2 and 3 cover the three statuses: note-a has no transcript, note-c has a READY
        // one, and note-d has an edited one.
        assertEquals(main.getString(R.string.note_status_pending), status(0))
        assertEquals(main.getString(R.string.note_status_auto), status(2))
        assertEquals(main.getString(R.string.note_status_manual), status(3))

        // Row 1 is note-b, so its click must start NoteActivity with that id.
        list.getChildAt(1).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertNotNull(opened)
        assertEquals("fr.dorlaren.carnetvocal.ui.NoteActivity", opened.component!!.className)
        assertEquals("note-b", opened.getStringExtra("fr.dorlaren.carnetvocal.NOTE_ID"))

        // The footer's buttons open the report screen and the settings screen.
        main.findViewById<View>(2131296740)!!.performClick()
        // Each click is checked right away, since nextStartedActivity consumes the intent it
        // returns.
        assertEquals("fr.dorlaren.carnetvocal.ui.PrepareActivity", shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(2131296621)!!.performClick()
        assertEquals("fr.dorlaren.carnetvocal.ui.MoreActivity", shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theModelBannerShowsItsStateAndItsActionStartsTheDownload() {
        // Onboarding is marked done first, so the main screen stays and the banner can show.
        runBlocking { app.noteRepository.updateSettings { it.copy(onboardingDone = true) } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = main.modelBanner
        waitFor { banner.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.value_model_pending), banner.findViewById<TextView>(R.id.bannerMessage)!!.text.toString())

        banner.findViewById<View>(R.id.bannerAction)!!.performClick()
        val downloads = shadowOf(main.getSystemService(android.app.DownloadManager::class.java))
        // The shadow DownloadManager counts requests, and one tap must enqueue exactly one.
        assertEquals(1, downloads.requestCount)
        val url = unnamed.ModelDownloader.urlOf(main, unnamed.ModelDownloader.defaultModel)
        // Looks up the request at id 0 and falls back to id 1, then compares its URI with the URL
        // that ModelDownloader builds for the default model.
        assertEquals(url, shadowOf(downloads.getRequest(0L) ?: downloads.getRequest(1L)).uri.toString())
    }
}
