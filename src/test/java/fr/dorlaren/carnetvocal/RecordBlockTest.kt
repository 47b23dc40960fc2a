/*
 * Robolectric tests of MainActivity's record block: the blocked panel when microphone permission
 * is missing, the clock and level or remaining-seconds text during a take, and a two-second take
 * saved as a pending note. setUp resets the once-per-process preload flag and rebuilds WorkManager
 * with executors that only collect tasks into heldWork. It also registers free space for filesDir
 * and marks onboarding done. launch() builds the activity and idles until its root view is
 * visible. microphone() installs a fake source that hands out the given samples and then empty
 * reads. The tests tap recordBlock and then advance or idle the main looper.
 */
package fr.dorlaren.carnetvocal

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.material.button.MaterialButton
import fr.dorlaren.carnetvocal.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowStatFs
import unnamed.AppContextHolder
import unnamed.DownloadStatus
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin

/** The record block of the launcher screen: blocked panel, clock and warning, a saved take. */
@RunWith(RobolectricTestRunner::class)
class RecordBlockTest {

    /**
     * A getter instead of a stored value, so each access reads the application of the running
     * test.
     */
    private val app: App get() = RuntimeEnvironment.getApplication() as App

    /** WorkManager's queued tasks are held here and never run, so a saved note stays PENDING. */
    private val heldWork = CopyOnWriteArrayList<Runnable>()

    @Before
    fun setUp() {
        // The shared context holder has to point at this test's application before anything reads
        // it.
        AppContextHolder.context = app
        // A new App per test: the once-per-process preload runs again.
        MainActivity.initialized = false
        // WorkManager.initialize throws if a default instance already exists. Clearing the
        // delegate and, by reflection, the static sDefaultInstance lets each test initialize it
        // again.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // Both executors add the runnable to heldWork instead of running it, so queued work can be
        // observed but never executes.
        WorkManager.initialize(app, Configuration.Builder().setExecutor { heldWork.add(it) }.setTaskExecutor { heldWork.add(it) }.build())
        // 400 MB free in the files directory, where the recorder and the screen measure it.
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)
        // runBlocking makes the settings write complete before any test launches the activity.
        runBlocking { app.noteRepository.updateSettings { it.copy(onboardingDone = true) } }
    }

    @After
    fun tearDown() {
        // Removing the fake source keeps one test's samples from leaking into the next.
        ShadowAudioRecord.clearSource()
    }

    private fun waitFor(done: () -> Boolean) = idleMainLooperUntil("timed out", 10_000, done)

    private fun launch(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.rootView.visibility == View.VISIBLE }
        return main
    }

    /** The microphone gives [samples], then nothing (as if the room fell silent without data). */
    private fun microphone(samples: ShortArray) {
        // The closure captures next, so successive reads continue through the samples in order and
        // each sample is handed out only once.
        var next = 0
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                    // The read takes the smaller of the requested size and what remains. For
                    // example, with 32,000 samples and 31,000 already sent, a request for 4,096
                    // gets 1,000.
                    val n = minOf(sizeInShorts, samples.size - next)
                    if (n <= 0) {
                        // The short sleep keeps a reader that polls in a loop from spinning once
                        // the samples run out.
                        Thread.sleep(10)
                        return 0
                    }
                    System.arraycopy(samples, next, audioData, offsetInShorts, n)
                    next += n
                    return n
                }
            }
        }
    }

    @Test
    fun deniedPermissionShowsTheBlockedPanelAndItsButtonAsks() {
        val main = launch()
        // RECORD_AUDIO has not been granted in this test, so the tap must show the blocked panel
        // rather than the recording view.
        main.recordBlock.performClick()
        assertEquals(View.VISIBLE, main.blockedView.visibility)
        assertEquals(View.GONE, main.readyView.visibility)
        assertEquals(main.getString(R.string.blocked_mic_permission_title), main.findViewById<TextView>(R.id.blockedTitle)!!.text.toString())
        val button = main.findViewById<MaterialButton>(R.id.blockedAction)!!
        assertEquals(main.getString(R.string.blocked_mic_allow), button.text.toString())

        button.performClick()
        // lastRequestedPermission holds the latest permission request the activity made.
        val asked = shadowOf(main).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        // The flag is read from the default preferences file, named after the package with
        // "_preferences", opened in mode 0.
        assertTrue(main.getSharedPreferences(main.packageName + "_preferences", 0).getBoolean("mic_asked", false))
    }

    @Test
    fun clockAndRemainingSecondsFollowTheElapsedTime() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // An empty array makes every read return 0 after the 10 ms sleep, so the take is silent
        // from the start.
        microphone(ShortArray(0))
        val main = launch()
        main.recordBlock.performClick()
        assertEquals(View.VISIBLE, main.recordingView.visibility)
        val looper = shadowOf(Looper.getMainLooper())

        // The ticker redraws every 250 ms; each check leaves a little time after a tick.
        looper.idleFor(Duration.ofMillis(5_300))
        // After 5.3 s the clock shows five seconds, and the extra 300 ms keeps the check clear of
        // the next 250 ms tick.
        assertEquals("0\u202f:\u202f05", main.chronoText.text.toString())
        // No voice for 3 s: the level asks to come closer.
        assertEquals(main.getString(R.string.record_level_low), main.levelText.text.toString())

        looper.idleFor(Duration.ofSeconds(145))
        // The looper is now at 150.3 s, so the clock reads two minutes thirty.
        assertEquals("2\u202f:\u202f30", main.chronoText.text.toString())
        // 30 seconds left at 150 s and 10 left at 170 s, after 20 more seconds, both count down to
        // the same 180 s end.
        assertEquals(main.resources.getQuantityString(R.plurals.record_seconds_left, 30, 30), main.levelText.text.toString())
        looper.idleFor(Duration.ofSeconds(20))
        assertEquals(main.resources.getQuantityString(R.plurals.record_seconds_left, 10, 10), main.levelText.text.toString())

        main.recordBlock.performClick()
        // The test waits for the stop to leave StoppingState so the take does not end while the
        // test is finishing.
        waitFor { main.stateHolder.state !is unnamed.StoppingState }
    }

    @Test
    fun aTwoSecondTakeBecomesAPendingNote() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // At 16,000 samples per second, 32,000 samples are two seconds of a 440 Hz sine with
        // amplitude 8,000.
        val tone = ShortArray(32_000) { (8_000 * sin(2 * PI * 440 * it / 16_000.0)).toInt().toShort() }
        microphone(tone)
        val main = launch()
        main.recordBlock.performClick()
        assertEquals(View.VISIBLE, main.recordingView.visibility)
        val audio = File(app.filesDir, "audio")
        // The two seconds are captured (header and data) before the second tap stops the take.
        waitFor { audio.listFiles { f -> f.name.endsWith(".wav") }?.any { it.length() >= 44 + 64_000 } == true }
        main.recordBlock.performClick()

        val repository = app.noteRepository
        // The save finishes after the tap returns, so the repository is polled until the note
        // appears.
        waitFor { runBlocking { repository.getRecordings(false) }.isNotEmpty() }
        val note = runBlocking { repository.getRecordings(false) }.single()
        assertEquals(DownloadStatus.PENDING, note.status)
        // 32,000 samples at 16,000 per second give 2,000 ms.
        assertEquals(2_000L, note.durationMs)
        assertEquals("audio/" + note.id + ".wav", note.audioPath)
        // A 44-byte header plus 32,000 samples at 2 bytes each make 64,044 bytes.
        assertEquals(44L + 64_000L, File(app.filesDir, note.audioPath!!).length())
        // The .capture sidecar next to the WAV has to be removed once the note is saved.
        waitFor { !File(app.filesDir, note.audioPath + ".capture").exists() }
        assertEquals(View.VISIBLE, main.doneView.visibility)
        assertEquals(main.getString(R.string.record_done_noted), main.findViewById<TextView>(R.id.recordDoneMessage)!!.text.toString())
        // Work was enqueued but held unrun, which is why the note is still PENDING.
        assertFalse(heldWork.isEmpty())
    }
}
