package unnamed

import androidx.appcompat.view.menu.MenuItemWrapperICS
import androidx.appcompat.view.menu.MenuWrapperICS
import androidx.collection.SimpleArrayMap
import androidx.core.internal.view.SupportMenu
import androidx.core.internal.view.SupportMenuItem
import androidx.core.util.Pools
import androidx.work.impl.utils.SerialExecutorImpl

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
typealias ObjectPool = Pools.SimplePool<Any>
typealias SmallMap = SimpleArrayMap<Any?, Any?>
typealias SerialExecutor = SerialExecutorImpl
typealias CompatActionMode = androidx.appcompat.view.ActionMode
typealias CompatMenu = SupportMenu
typealias CompatMenuItem = SupportMenuItem
typealias MenuItemWrapper = MenuItemWrapperICS
typealias MenuWrapper = MenuWrapperICS
