package fr.dorlaren.carnetvocal

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [condition] holds, letting the app's background threads (Room, WorkManager, the engines)
 * answer in between; fails with [what] after [timeoutMs].
 */
fun idleMainLooperUntil(what: String, timeoutMs: Long, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue(what, System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
