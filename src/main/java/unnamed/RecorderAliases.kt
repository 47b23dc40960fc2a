/*
 * Kotlin aliases for the recorder's Java classes and a few library types; an alias is the same
 * type, so values move between names with no conversion.
 */
package unnamed

import androidx.collection.SimpleArrayMap
import androidx.core.internal.view.SupportMenu

// Kotlin names of the recorder's Java classes.
typealias CaptureSession = AudioRecorder
typealias IndexedRunnable = DispatchRunnable
typealias IndexedTask = TaskRunnable
typealias CaptureSidecar = CaptureMarker
typealias CaptureStopped = TooShortResult
typealias CaptureFailed = RecordingFailure
typealias CaptureObserver = StopCallback
typealias CaptureStartException = RecorderException
typealias CaptureRepository = NoteRepository

// Library classes behind RecorderAdapter's other constructors.
typealias SmallMap = SimpleArrayMap<Any?, Any?>
/**
 * Qualified in full since only SimpleArrayMap and SupportMenu are imported.
 */
typealias CompatActionMode = androidx.appcompat.view.ActionMode
typealias CompatMenu = SupportMenu
