/*
 * Runs LlmEngine under Robolectric with a 32-byte model file and a memory check that always
 * answers true. From two dated notes it must build a report that holds both notes' sentences, with
 * progress ending at 100. A release while generate runs must end it Cancelled, and a loader that
 * returns null must fail with MODEL_MISSING.
 */
package fr.dorlaren.carnetvocal

import android.app.Application
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.ErrorKind
import unnamed.FailedResult
import unnamed.LlmEngine
import unnamed.MemoryCheck
import unnamed.MessageList
import unnamed.SummaryResult

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LlmEngineTest {

    /**
     * Each test's model file lives in a folder that the rule deletes afterwards.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val notes = MessageList(
        listOf(
            MessageList.Item("12/08/2025 14:30", "J'ai mal à la tête depuis ce matin."),
            MessageList.Item("13/08/2025 09:00", "Je dors mal la nuit."),
        ),
    )

    @Test
    fun reportFromTwoNotesHoldsTheirSentences() = runBlocking {
        val model = tmp.newFile("writer.gguf").apply { writeBytes(ByteArray(32)) }
        val engine = LlmEngine({ model }, MemoryCheck { true }, false)
        val progress = ArrayList<Any?>()

        // The callback stores every progress value and returns null.
        val out = engine.generate(notes) { progress.add(it); null }

        assertTrue(out.toString(), out is SummaryResult.Success)
        val text = (out as SummaryResult.Success).text
        assertTrue(text, text.contains("mal à la tête") && text.contains("dors mal"))
        // Only the final value is checked, so the steps before it may vary.
        assertTrue(progress.toString(), progress.last() == 100)
        engine.release()
    }

    @Test
    fun releaseDuringARunEndsItCancelled() = runBlocking {
        val model = tmp.newFile("writer.gguf").apply { writeBytes(ByteArray(32)) }
        val engine = LlmEngine({ model }, MemoryCheck { true }, false)
        engine.warmUp() // the context is loaded
        assertEquals(SummaryResult.Cancelled, WhisperEngineTest.releasedDuringRun(engine, engine.executor) { engine.generate(notes) { null } })
    }

    @Test
    fun missingModelIsReported() = runBlocking {
        // Here the loader returns null, so there is no file to open.
        val out = LlmEngine({ null }, MemoryCheck { true }, false).generate(notes) { null }
        assertTrue(out.toString(), out is FailedResult && out.reason == ErrorKind.MODEL_MISSING)
    }
}
