/*
 * Holds four untyped slots (host, target, store, state), and the constructor used decides what
 * each slot holds; every method casts the slots back to the types its matching constructor stored,
 * so calling a method on an instance built another way fails with a ClassCastException. The
 * constructors cover several jobs: building an emoji lookup from a binary metadata table, caching
 * models by key, registering back-gesture handlers, wrapping action modes, ordering a dependency
 * graph, timeouts posted on a Handler, microphone permission checks, and audio capture. For
 * capture, startCapture asks a provider for a second instance built with a context and root
 * directory, and that instance's start opens the recorder, writes a sidecar and launches the
 * worker thread. stopCapture joins that thread and keeps a saved result in a map until confirm or
 * discard removes it. recoverPending later turns any sidecar left on disk into a note or deletes
 * it.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AudioEffect
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuItemWrapperICS
import androidx.appcompat.view.menu.MenuWrapperICS
import androidx.core.content.ContextCompat
import androidx.core.internal.view.SupportMenuItem
import androidx.core.util.Pools
import androidx.work.impl.utils.SerialExecutorImpl
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.time.ZoneId
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.withContext

/**
 * Holds four slots whose contents depend on the constructor used; each member
 * only works on an instance built by the matching constructor.
 */
@Suppress("UNCHECKED_CAST")
class RecorderAdapter {
    /**
     * First slot; what it holds depends on the constructor, for example the metadata table, a
     * model store, a fallback callback or the capture root directory.
     */
    @JvmField
    val host: Any

    /**
     * Second slot; for example a model factory, the back-event processor, the AudioManager or the
     * flow of the running capture session.
     */
    @JvmField
    val target: Any?

    @JvmField
    val store: Any

    /**
     * Fourth slot, mutable and left null by constructors that never assign it, such as the kind 4
     * branch of the Int constructor.
     */
    @JvmField
    var state: Any? = null

    /**
     * Builds the emoji lookup: target receives each entry's first codepoint as chars, and store
     * receives a root node into which every entry is inserted.
     */
    constructor(typeface: Typeface, metadata: EmojiMetadataTable) {
        state = typeface
        host = metadata
        store = EmojiNode(1024)
        // Length of the vector stored at field 6.
        val listOffset = metadata.fieldOffset(6)
        // The int at the field is a relative offset to the vector, and the vector begins with its
        // element count; a missing field (offset 0) counts as an empty vector.
        val size =
            if (listOffset != 0) {
                val vector = listOffset + metadata.position
                val start = (metadata.buffer as ByteBuffer).getInt(vector) + vector
                (metadata.buffer as ByteBuffer).getInt(start)
            } else {
                0
            }
        target = CharArray(size * 2)
        val countOffset = metadata.fieldOffset(6)
        val count =
            if (countOffset != 0) {
                val vector = countOffset + metadata.position
                val start = (metadata.buffer as ByteBuffer).getInt(vector) + vector
                (metadata.buffer as ByteBuffer).getInt(start)
            } else {
                0
            }
        // The count is read again from the same field 6, so it matches the size used to allocate
        // target.
        for (index in 0 until count) {
            val entry = EmojiEntry(this, index)
            val idItem = entry.item()
            val idOffset = idItem.fieldOffset(4)
            // A missing field 4 writes codepoint 0 into the entry's two-char slot.
            Character.toChars(
                if (idOffset != 0) (idItem.buffer as ByteBuffer).getInt(idOffset + idItem.position) else 0,
                target as CharArray,
                index * 2,
            )
            val lengthItem = entry.item()
            val lengthOffset = lengthItem.fieldOffset(16)
            val codepointsLength =
                if (lengthOffset != 0) {
                    val vector = lengthOffset + lengthItem.position
                    val start = (lengthItem.buffer as ByteBuffer).getInt(vector) + vector
                    (lengthItem.buffer as ByteBuffer).getInt(start)
                } else {
                    0
                }
            // An entry with no codepoints (a missing or empty field 16) aborts construction with
            // IllegalArgumentException.
            require(codepointsLength > 0) { "invalid metadata codepoint length" }
            val root = store as EmojiNode
            val endItem = entry.item()
            val endOffset = endItem.fieldOffset(16)
            val length =
                if (endOffset != 0) {
                    val vector = endOffset + endItem.position
                    val start = (endItem.buffer as ByteBuffer).getInt(vector) + vector
                    (endItem.buffer as ByteBuffer).getInt(start)
                } else {
                    0
                }
            // Passes the entry together with the first and last index of its codepoint sequence; a
            // sequence of 3 codepoints gives 0 and 2.
            root.put(entry, 0, length - 1)
        }
    }

    /**
     * The fresh Any() in state serves only as the lock that obtain synchronizes on.
     */
    constructor(modelStore: ModelStore, factory: ModelFactory?, extras: Extras) {
        host = modelStore
        target = factory
        store = extras
        state = Any()
    }

    /**
     * store and state hold whatever registerForResult returns for listener indexes 0 and 1.
     */
    constructor(activity: BaseActivity, primaryFiles: FileService, secondaryFiles: FileService) {
        host = primaryFiles
        target = secondaryFiles
        store = activity.registerForResult(ResultListener(this, 0), ResultContract(0))
        state = activity.registerForResult(ResultListener(this, 1), ResultContract(1))
    }

    /**
     * Kind 4 sets the list that addedSnapshot reads and the map that visitActive and activeEntries
     * read, and leaves state null. Any other kind sets the edge map that visitNode walks.
     */
    constructor(kind: Int) {
        when (kind) {
            4 -> {
                host = ArrayList<Any?>()
                target = HashMap<Any?, Any?>()
                store = HashMap<Any?, Any?>()
            }
            else -> {
                host = Pools.SimplePool<Any>(10)
                target = SmallMap(0)
                store = ArrayList<Any?>()
                state = HashSet<Any?>()
            }
        }
    }

    /**
     * host wraps the service in a serial executor, and target is the dispatcher built from that
     * executor; store posts to the main thread.
     */
    constructor(service: ExecutorService) {
        store = Handler(Looper.getMainLooper())
        state = BoundExecutor(2, this)
        host = SerialExecutorImpl(service)
        target = Support.dispatcherFor(host as Executor)
    }

    /**
     * state is the single set that addInput and addHandler both use to avoid registering an object
     * twice.
     */
    constructor(fallback: IndexedCallback) {
        host = fallback
        target = BackEventProcessor()
        LinkedHashSet<Any?>()
        store = LinkedHashSet<Any?>()
        state = LinkedHashSet<Any?>()
    }

    /**
     * store is the lock around the id-to-runnable map in state, and host's value must be the
     * Handler used by scheduleTimeout and cancelTimeout.
     */
    constructor(holder: ValueHolder, coordinator: Coordinator) {
        host = holder
        target = coordinator
        store = Any()
        state = LinkedHashMap<TaskId, Runnable>()
    }

    constructor(name: String, entries: Map<*, *>, label: String, options: MicPermissionListener) {
        host = name
        store = entries
        target = label
        state = options
    }

    /**
     * host is the relative folder name that recover puts in front of each recovered file name.
     */
    constructor(storage: ValueHolder, repository: CaptureRepository, scheduler: ProcessingScheduler) {
        target = storage
        store = repository
        state = scheduler
        host = "audio"
    }

    /**
     * host is the root used for the free-space check, state is the audio folder under it, and
     * store is the main-thread Handler that receives audio-focus callbacks.
     */
    constructor(context: Context, rootDir: File) {
        host = rootDir
        target = context.getSystemService(AudioManager::class.java)
        store = Handler(Looper.getMainLooper())
        state = File(rootDir, "audio")
    }

    /**
     * store is a lazy value whose value must be AppPreferences, read by shouldShowMicRationale.
     */
    constructor(activity: BaseActivity, options: MicPermissionListener) {
        host = activity
        state = options
        target = activity.registerForResult(IndexedCallback(3, this), ResultContract(3))
        store = lazy(IndexedFactory(3, this))
    }

    /**
     * store caches one wrapper per action mode and state caches one wrapper per menu, both keyed
     * by the compat object.
     */
    constructor(context: Context, callback: ActionMode.Callback) {
        target = context
        host = callback
        store = ArrayList<ActionModeWrapper?>()
        state = SmallMap(0)
    }

    /**
     * target carries the running session, or null. state is a Boolean flow derived from it that
     * emits true while a session exists and false after stopCapture clears it.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    constructor(provider: AdapterProvider) {
        host = provider
        val sessions = MutableStateFlow<CaptureSession?>(null)
        target = sessions
        store = HashMap<String, CaptureSaved>()
        state = sessions.transformLatest { session -> emit(session != null) }
    }

    fun addInput(input: BackInput) {
        // add returns false for a duplicate, so an input already present is not registered again;
        // inputs are registered with priority -1.
        if ((state as LinkedHashSet<Any>).add(input)) {
            (target as BackEventProcessor).register(this, input, -1)
        }
    }

    fun addHandler(handler: BackHandler, priority: Int) {
        // Only priorities 0 and 1 are accepted; anything else throws IllegalArgumentException
        // before the set is changed.
        require(priority == 1 || priority == 0) { "Unsupported priority value: $priority" }
        if ((state as LinkedHashSet<Any>).add(handler)) {
            (target as BackEventProcessor).register(this, handler, priority)
        }
    }

    /** @return true if the microphone rationale should be shown, or if the microphone was never asked for. */
    fun shouldShowMicRationale(): Boolean {
        // host must be a BaseActivity, as set by the activity-and-options constructor.
        val activity: Activity = host as BaseActivity
        val sdk = Build.VERSION.SDK_INT
        val rationale: Boolean =
            if (sdk < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO")) {
                false
            } else if (sdk >= 32) {
                activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")
            } else if (sdk == 31) {
                try {
                    val packageManager = activity.application.packageManager
                    PackageManager::class.java
                        .getMethod("shouldShowRequestPermissionRationale", String::class.java)
                        .invoke(packageManager, "android.permission.RECORD_AUDIO") as Boolean
                } catch (e: NoSuchMethodException) {
                    activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")
                } catch (e: InvocationTargetException) {
                    activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")
                } catch (e: IllegalAccessException) {
                    activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")
                }
            } else {
                activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")
            }
        // Returns true either when the system says to show a rationale or when the mic_asked
        // preference is unset, for example on first launch when both are false and mic_asked is
        // missing.
        return rationale || !((store as Lazy<*>).value as AppPreferences).prefs.getBoolean("mic_asked", false)
    }

    fun cancelTimeout(id: TaskId) {
        // Removal is done under the same lock scheduleTimeout uses. A null result means the id was
        // never scheduled or was already cancelled, so there is nothing to remove from the
        // Handler.
        val runnable = synchronized(store) { (state as LinkedHashMap<TaskId, Runnable>).remove(id) }
        if (runnable != null) {
            ((host as ValueHolder).value as Handler).removeCallbacks(runnable)
        }
    }

    /** Drops the capture kept after [stopCapture] for [result]. */
    suspend fun discard(result: CaptureResult) {
        val pendingSaves = store as HashMap<String, CaptureSaved>
        // Removing under the map's lock lets only one of confirm or discard get a given pending
        // save; an unknown noteId returns without doing anything.
        val pending = synchronized(pendingSaves) { pendingSaves.remove(result.noteId) } ?: return
        // The delete runs on the IO dispatcher, so the caller's thread does not block on the file
        // system.
        withContext(Dispatchers.IO) { pending.delete() }
    }

    /** Depth-first visit that appends [node] after all its dependencies. */
    fun visitNode(node: Any?, result: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // A node already in result was finished on an earlier path and is skipped. Reaching a node
        // still in visiting means the walk went around a cycle.
        if (result.contains(node)) {
            return
        }
        if (visiting.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(node)
        // A node with no entry in the edge map has no dependencies. For A→[B] and B→[C], the
        // result order is C, B, A.
        val edges = (target as SmallMap).get(node) as ArrayList<*>?
        if (edges != null) {
            val size = edges.size
            for (i in 0 until size) {
                visitNode(edges[i], result, visiting)
            }
        }
        // The node leaves visiting before it is appended, so a later path that reaches it again
        // stops at the result check.
        visiting.remove(node)
        result.add(node)
    }

    /** Confirms the capture kept after [stopCapture] for [result]. */
    suspend fun confirm(result: CaptureResult) {
        val pendingSaves = store as HashMap<String, CaptureSaved>
        // A missing pending save gives null, and commit is then skipped without an error.
        val pending = synchronized(pendingSaves) { pendingSaves.remove(result.noteId) }
        withContext(Dispatchers.IO) { pending?.commit(result) }
    }

    fun startBack(input: BackInput, gesture: BackGesture?) {
        val processor = target as BackEventProcessor
        // Only a processor in phase 0 starts a gesture. It records the top entry and the input and
        // moves to phase -1, so a second start while that gesture is open does nothing.
        if (processor.phase == 0) {
            val entry = processor.topEntry(-1)
            processor.current = entry
            processor.phase = -1
            processor.input = input
            // With a null gesture, only the processor state changes, and no callback or event is
            // produced.
            if (gesture != null) {
                if (entry != null) {
                    val callback = entry.callback
                    BackEventWrapper(gesture)
                    // Only kind 0 callbacks, whose owner is a FragmentStack, react here by
                    // cancelling any running back transition and queueing the preparation of a new
                    // one.
                    when (callback.kind) {
                        0 -> {
                            val manager = callback.owner as FragmentStack
                            if (FragmentStack.isLoggable(3)) {
                                Log.d(
                                    "FragmentManager",
                                    "handleOnBackStarted. PREDICTIVE_BACK = true fragment manager $manager",
                                )
                            }
                            manager.cancelBackTransition()
                            manager.enqueue(PrepareBackTransition(manager))
                        }
                        else -> {}
                    }
                }
                processor.events.replace(null, BackStartedEvent(gesture))
            }
        }
    }

    /**
     * Runs Checks.verify on every value of the target map, in the map's iteration order.
     */
    fun visitActive() {
        for (value in (target as HashMap<*, *>).values) {
            Checks.verify(value)
        }
    }

    /**
     * Finds the wrapper by identity of its mode; if none exists, it creates one, keeps it in the
     * list and returns it, so repeated calls for the same mode return the same wrapper.
     */
    fun wrapperFor(mode: CompatActionMode): ActionModeWrapper {
        val wrappers = store as ArrayList<ActionModeWrapper?>
        val size = wrappers.size
        for (i in 0 until size) {
            val wrapper = wrappers[i]
            if (wrapper != null && wrapper.mode === mode) {
                return wrapper
            }
        }
        val wrapper = ActionModeWrapper(target as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    /**
     * Same verification as visitActive, but also collects each checked value into a new list.
     */
    fun activeEntries(): ArrayList<Any?> {
        val entries = ArrayList<Any?>()
        for (value in (target as HashMap<*, *>).values) {
            Checks.verify(value)
            entries.add(value)
        }
        return entries
    }

    /**
     * An empty list returns the shared immutable empty list. Otherwise the copy is made while
     * holding the list's own lock, so callers iterate a snapshot and not the live list.
     */
    fun addedSnapshot(): List<*> {
        val added = host as ArrayList<*>
        if (added.isEmpty()) {
            return Collections.EMPTY_LIST
        }
        synchronized(added) {
            return ArrayList(added)
        }
    }

    /**
     * All lookups and creations run under the state lock, so two threads asking for the same key
     * cannot each create a model.
     */
    fun obtain(modelClass: ModelClass, key: String): StoredModel =
        synchronized(state!!) {
            val existing = (host as ModelStore).models.get(key) as StoredModel?
            if (modelClass.isInstance(existing)) {
                val factory = target as ModelFactory?
                if (factory is SavedStateFactory) {
                    val lifecycle = factory.lifecycle
                    if (lifecycle != null) {
                        Support.attach(existing!!, factory.registry!!, lifecycle)
                    }
                }
                existing!!
            } else {
                // A copy of the stored extras, with the key added, is what the factory receives;
                // the stored extras are not changed.
                val extras = MutableExtras(store as Extras)
                extras.values.put(Support.MODEL_KEY, key)
                val factory = target as ModelFactory
                val created =
                    try {
                        factory.createFor(modelClass, extras)
                    } catch (e: AbstractMethodError) {
                        try {
                            factory.create(modelClass.javaType, extras)
                        } catch (e1: AbstractMethodError) {
                            factory.create(modelClass.javaType)
                        }
                    }
                // A model already stored under the key but of another class is replaced and then
                // cleared.
                val previous = (host as ModelStore).models.put(key, created) as StoredModel?
                previous?.clear()
                created
            }
        }

    /** @return true if the microphone grant is currently effective. */
    fun hasMicPermission(): Boolean =
        ContextCompat.checkSelfPermission(host as BaseActivity, "android.permission.RECORD_AUDIO") == 0

    /**
     * Passes the callback the cached wrapper for the mode and a fresh wrapper around the item.
     */
    fun onActionItemClicked(mode: CompatActionMode, item: MenuItem): Boolean =
        (host as ActionMode.Callback).onActionItemClicked(
            wrapperFor(mode),
            MenuItemWrapperICS(target as Context, item as SupportMenuItem),
        )

    /**
     * The menu wrapper is created once per compat menu and then reused from the state map.
     */
    fun onCreateActionMode(mode: CompatActionMode, menu: CompatMenu): Boolean {
        val callback = host as ActionMode.Callback
        val wrapper = wrapperFor(mode)
        val menus = state as SmallMap
        var wrapped = menus.get(menu) as Menu?
        if (wrapped == null) {
            wrapped = MenuWrapperICS(target as Context, menu)
            menus.put(menu, wrapped)
        }
        return callback.onCreateActionMode(wrapper, wrapped)
    }

    /**
     * Recovers every capture left behind by its sidecar `.capture` file. A failure on
     * one capture does not stop the others.
     */
    suspend fun recoverPending(): RecoveryReport {
        // Each sidecar path ends up in at most one of these three lists.
        val recovered = ArrayList<String>()
        val alreadyKnown = ArrayList<String>()
        val discarded = ArrayList<String>()
        val files = ((target as ValueHolder).value as File).listFiles(SidecarFileFilter())
        // Paths are sorted, so recovery runs in a stable order; a folder that cannot be listed
        // gives an empty report.
        val paths = files?.map { it.absolutePath }?.sorted() ?: emptyList()
        for (path in paths) {
            // runCatching swallows any exception from one path, and that path then appears in none
            // of the lists.
            runCatching {
                when (recover(path).ordinal) {
                    0 -> recovered.add(path)
                    1 -> alreadyKnown.add(path)
                    2 -> discarded.add(path)
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
        // Processing is scheduled once, and only when at least one capture was recovered.
        if (recovered.isNotEmpty()) {
            (state as ProcessingScheduler).schedule()
        }
        return RecoveryReport(recovered, alreadyKnown, discarded)
    }

    /**
     * Recovers the WAV next to one sidecar: too short or unreadable WAVs are deleted,
     * known notes only lose their sidecar, others are stored in the repository.
     */
    suspend fun recover(sidecarPath: String): RecoveryStatus {
        val repository = store as CaptureRepository
        // A path without the .capture suffix is not a capture sidecar; it is deleted and reported
        // as discarded.
        val wavPath = if (sidecarPath.endsWith(".capture")) sidecarPath.removeSuffix(".capture") else null
        if (wavPath == null) {
            ValueHolder.deletePath(sidecarPath)
            return RecoveryStatus.DISCARDED
        }
        val fileName = wavPath.substringAfterLast('/')
        // An unreadable sidecar gives null text, which leads to the file-name fallback below.
        val text = runCatching { File(sidecarPath).readText() }.getOrNull()
        var sidecar: CaptureSidecar? = null
        if (text != null) {
            // A sidecar is kept only if both a non-blank note id and a numeric start time are
            // found; otherwise both fall back together.
            val noteId =
                CaptureSidecar.NOTE_ID_PATTERN
                    .find(text)
                    ?.groupValues
                    ?.get(1)
                    ?.takeUnless { it.isBlank() }
            if (noteId != null) {
                val startedAt =
                    CaptureSidecar.STARTED_AT_PATTERN
                        .find(text)
                        ?.groupValues
                        ?.get(1)
                        ?.toLongOrNull()
                if (startedAt != null) {
                    sidecar = CaptureSidecar(noteId, startedAt)
                }
            }
        }
        // Example: "/d/audio/abc.wav.capture" gives wavPath "/d/audio/abc.wav", fileName "abc.wav"
        // and the fallback note id "abc" with start time 0.
        val info = sidecar ?: CaptureSidecar(fileName.removeSuffix(".wav"), 0L)
        // A note already in the repository keeps its WAV, and only the leftover sidecar is
        // deleted.
        if (repository.getNote(info.noteId) != null) {
            ValueHolder.deletePath(sidecarPath)
            return RecoveryStatus.ALREADY_KNOWN
        }
        val wavInfo =
            if (File(wavPath).exists()) {
                runCatching { WavReader.readInfo(wavPath) }.getOrNull()
            } else {
                null
            }
        // A missing or unreadable WAV, or one shorter than 100 ms, is deleted together with its
        // sidecar.
        if (wavInfo == null || wavInfo.durationMs < 100L) {
            ValueHolder.deletePath(wavPath)
            ValueHolder.deletePath(sidecarPath)
            return RecoveryStatus.DISCARDED
        }
        // Without a start time in the sidecar, it is derived from the WAV's last write.
        val startedAt =
            info.startedAt.takeIf { it > 0L }
                ?: (File(wavPath).lastModified() - wavInfo.durationMs).coerceAtLeast(0L)
        val zoneId = ZoneId.systemDefault().id
        // With host set to "audio", the stored path is relative, such as "audio/abc.wav".
        val metadata = RecordingMetadata(info.noteId, startedAt, zoneId, wavInfo.durationMs, "$host/$fileName")
        repository.insertNote(metadata)
        // The sidecar is deleted only after the insert succeeds, so a failed insert leaves it on
        // disk for a later pass.
        ValueHolder.deletePath(sidecarPath)
        return RecoveryStatus.RECOVERED
    }

    /**
     * Returns a 16 kHz mono PCM16 recorder, or throws if the microphone is unavailable.
     */
    @SuppressLint("MissingPermission")
    private fun createAudioRecord(): AudioRecord {
        // getMinBufferSize returns a negative error code for an unsupported configuration, which
        // the check below rejects.
        val size =
            AudioRecord.getMinBufferSize(
                16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
            )
        if (size <= 0) {
            throw MicUnavailableException(null)
        }
        // The recorder is given twice the minimum buffer size.
        val record =
            try {
                AudioRecord
                    .Builder()
                    .setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
                    .setAudioFormat(
                        AudioFormat
                            .Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(16000)
                            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                            .build(),
                    ).setBufferSizeInBytes(size * 2)
                    .build()
            } catch (cause: Throwable) {
                throw MicUnavailableException(cause)
            }
        // build can return a recorder that is not initialized, for example when the microphone is
        // busy; it is released before the exception is thrown.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            throw MicUnavailableException(null)
        }
        return record
    }

    /**
     * Disables Android's own signal processing on the session; effects the device
     * refuses are left out.
     */
    private fun disableAndroidEffects(audioSessionId: Int): List<AudioEffect> {
        // Each effect is attempted only when the device reports it available. A null from create
        // or any exception leaves that effect out without stopping the others.
        val control =
            if (AutomaticGainControl.isAvailable()) {
                runCatching {
                    AutomaticGainControl.create(audioSessionId)?.apply { setEnabled(false) }
                }.getOrNull()
            } else {
                null
            }
        val canceler =
            if (AcousticEchoCanceler.isAvailable()) {
                runCatching {
                    AcousticEchoCanceler.create(audioSessionId)?.apply { setEnabled(false) }
                }.getOrNull()
            } else {
                null
            }
        val suppressor =
            if (NoiseSuppressor.isAvailable()) {
                runCatching {
                    NoiseSuppressor.create(audioSessionId)?.apply { setEnabled(false) }
                }.getOrNull()
            } else {
                null
            }
        // The created effects are returned so the session can hold on to them and release them
        // later.
        return arrayOf<AudioEffect?>(control, canceler, suppressor).filterNotNull()
    }

    /**
     * Starts a capture to `<noteId>.wav`, next to a `.capture` sidecar holding the note
     * id and start time. Insufficient storage or an unavailable microphone throw before
     * the capture thread starts; the recorder and effects are released on failure.
     */
    @Throws(MicUnavailableException::class, InsufficientStorageException::class)
    fun start(noteId: String, listener: CaptureListener): CaptureSession {
        // state is the audio folder and host the root, so this must be the instance built from a
        // context and root directory.
        val audioDir = state as File
        val absolutePath = (host as File).absolutePath
        val availableBytes = StatFs(absolutePath).availableBytes
        // The threshold is 50 × 1,048,576 = 52,428,800 free bytes on the root's volume.
        if (availableBytes < START_MIB * MIB) {
            throw InsufficientStorageException("stockage insuffisant : $availableBytes octets libres", null)
        }
        audioDir.mkdirs()
        val file = File(audioDir, "$noteId.wav")
        // The sidecar path is the WAV path plus ".capture", which is exactly the suffix recover
        // removes.
        val sidecar = File(file.absolutePath + ".capture")
        val startedAt = System.currentTimeMillis()
        val record = createAudioRecord()
        val effects = disableAndroidEffects(record.audioSessionId)
        val writer =
            try {
                // The sidecar is written before the WAV writer opens, so a capture whose writer
                // later fails to finish still leaves a sidecar for recoverPending.
                sidecar.writeText("{\"noteId\":\"$noteId\",\"startedAt\":$startedAt}", Charsets.UTF_8)
                WavWriter(file)
            } catch (cause: Throwable) {
                for (effect in effects) {
                    try {
                        effect.release()
                    } catch (ignored: Throwable) {
                    }
                }
                record.release()
                sidecar.delete()
                file.delete()
                throw MicUnavailableException(cause)
            }
        val session = CaptureSession(this, noteId, startedAt, record, ArrayList(effects), writer, sidecar, listener)
        // Focus changes are delivered through the main-thread Handler in store to a listener bound
        // to this session.
        val request =
            AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                .setAudioAttributes(
                    AudioAttributes
                        .Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build(),
                ).setOnAudioFocusChangeListener(FocusChangeListener(session), store as Handler)
                .build()
        session.focusRequest = request
        // A failed focus request is ignored, and the capture goes ahead without focus.
        try {
            (target as AudioManager).requestAudioFocus(request)
        } catch (ignored: Throwable) {
        }
        // worker is set before the thread starts, so stopCapture can always join it. As a daemon
        // thread, it does not keep the process alive by itself.
        val thread = Thread(IndexedRunnable(12, session), "cv-recorder")
        thread.isDaemon = true
        session.worker = thread
        thread.start()
        return session
    }

    /** Starts a capture unless one is already running. */
    @Throws(CaptureStartException::class, InsufficientStorageException::class)
    fun startCapture(noteId: String, observer: CaptureObserver) {
        val sessions = target as MutableStateFlow<CaptureSession?>
        // Only one session at a time: a non-null value falls through to error, which throws
        // IllegalStateException.
        if (sessions.value == null) {
            val listener = CaptureListener(observer, false)
            val session =
                try {
                    ((host as AdapterProvider).get() as RecorderAdapter).start(noteId, listener)
                } catch (cause: MicUnavailableException) {
                    throw CaptureStartException("micro indisponible", cause)
                }
            sessions.value = session
            return
        }
        error("une capture est d\u00e9j\u00e0 en cours")
    }

    /**
     * Stops the running capture at the user's request. A saved capture is kept until
     * [confirm] or [discard]; a failed one yields null.
     */
    suspend fun stopCapture(): CaptureResult? {
        val sessions = target as MutableStateFlow<CaptureSession?>
        val session = sessions.value ?: return null
        // Clearing the flow first lets a new capture start and makes the derived Boolean flow emit
        // false before the worker finishes.
        sessions.value = null
        session.setSourceOnce(RecordingSource.USER)
        // Joining the worker happens on the IO dispatcher, so the suspending caller does not block
        // its own thread.
        val outcome = withContext(Dispatchers.IO) { session.worker.join(); session.result }
        return when (outcome) {
            is CaptureSaved -> {
                val pendingSaves = store as HashMap<String, CaptureSaved>
                synchronized(pendingSaves) {
                    // Kept under recordingId, which is the same value returned as the result's
                    // noteId, so confirm and discard find it by that id.
                    pendingSaves.put(session.recordingId, outcome)
                }
                val noteId = session.recordingId
                val metadata = outcome.metadata
                CaptureResult(
                    noteId,
                    metadata.recordedAt,
                    metadata.audioPath ?: "audio/$noteId.wav",
                    outcome.metadata.durationMs,
                )
            }
            is CaptureStopped -> {
                val noteId = session.recordingId
                CaptureResult(noteId, session.startTimeMs, "audio/$noteId.wav", outcome.durationMs)
            }
            is CaptureFailed -> {
                Log.w("RecorderAdapter", "capture \u00e9chou\u00e9e : " + outcome.reason, outcome.error)
                null
            }
            else -> null
        }
    }

    fun scheduleTimeout(id: TaskId) {
        // The task is put in the map under the lock before it is posted, so cancelTimeout can
        // always find a task that is already on the Handler.
        val task = IndexedTask(9, this, id)
        synchronized(store) {
            (state as LinkedHashMap<TaskId, Runnable>).put(id, task)
        }
        // 90 minutes.
        ((host as ValueHolder).value as Handler).postDelayed(task, 5400000L)
    }

    companion object {
        /** Minimum free space for a capture, in MiB. */
        private const val START_MIB = 50

        /**
         * 1024 × 1024 = 1,048,576 bytes.
         */
        private const val MIB = 1024L * 1024L
    }
}
