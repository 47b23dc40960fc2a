/*
 * Runs one of three coroutine bodies, chosen by the constructor that built the object. Each
 * constructor stores its arguments in shared untyped fields, and invoke casts them back. Case 1
 * runs its work only while the activity is at least STARTED, by building a new case-0 instance
 * each time. That case-0 instance collects the scope's flow into a ProgressCollector that holds
 * the views, the banner spec and the activity. Case 2 calls the transcriber and returns its
 * result.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.google.android.material.progressindicator.LinearProgressIndicator
import fr.dorlaren.carnetvocal.ui.MainActivity
import fr.dorlaren.carnetvocal.work.TranscribeWorker
import java.io.File
import kotlinx.coroutines.CoroutineScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

// One class for three coroutine bodies; caseIndex picks the body that runs.
class TranscribeSuspendLambda : suspend (CoroutineScope) -> Any? {
    /**
     * The first two constructors take the same types and differ only in parameter order, so that
     * order alone decides between case 0 and case 1.
     */
    val caseIndex: Int
    var scope: Any? = null
    var rootView: Any? = null
    var indicator: Any? = null
    var textView: Any? = null
    var secondaryView: Any? = null
    var titleView: Any? = null
    var viewModel: Any? = null
    var owner: Any? = null

    constructor(
        scope: TranscribeScope,
        rootView: View,
        indicator: LinearProgressIndicator,
        textView: TextView,
        secondaryView: View,
        titleView: TextView,
        viewModel: BannerSpec,
        owner: MainActivity
    ) {
        this.caseIndex = 0
        this.scope = scope
        this.rootView = rootView
        this.indicator = indicator
        this.textView = textView
        this.secondaryView = secondaryView
        this.titleView = titleView
        this.viewModel = viewModel
        this.owner = owner
    }

    constructor(
        owner: MainActivity,
        scope: TranscribeScope,
        rootView: View,
        indicator: LinearProgressIndicator,
        textView: TextView,
        secondaryView: View,
        titleView: TextView,
        viewModel: BannerSpec
    ) {
        this.caseIndex = 1
        this.owner = owner
        this.scope = scope
        this.rootView = rootView
        this.indicator = indicator
        this.textView = textView
        this.secondaryView = secondaryView
        this.titleView = titleView
        this.viewModel = viewModel
    }

    constructor(
        transcriber: Transcriber,
        file: File,
        repository: NoteRepository,
        entry: DownloadEntry,
        worker: TranscribeWorker
    ) {
        // The fields are reused for unrelated types here: indicator holds the transcriber,
        // textView the file, titleView the repository, viewModel the entry, and owner the worker.
        // The else branch of invoke must read the same slots, or its casts throw
        // ClassCastException.
        this.caseIndex = 2
        this.indicator = transcriber
        this.textView = file
        this.titleView = repository
        this.viewModel = entry
        this.owner = worker
    }

    override suspend fun invoke(launchScope: CoroutineScope): Any? {
        when (caseIndex) {
            0 -> {
                (scope as TranscribeScope).flow.collect(ProgressCollector(rootView as View, indicator as LinearProgressIndicator, textView as TextView, secondaryView as View, titleView as TextView, viewModel as BannerSpec, owner as MainActivity))
                // Unit is returned only once collect finishes, so this body suspends for as long
                // as the flow keeps emitting.
                return Unit
            }
            1 -> {
                val activity = owner as MainActivity
                // Wraps a new case-0 instance, so the flow collection runs through
                // repeatOnLifecycle.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { TranscribeSuspendLambda(scope as TranscribeScope, rootView as View, indicator as LinearProgressIndicator, textView as TextView, secondaryView as View, titleView as TextView, viewModel as BannerSpec, activity).invoke(this) }
                // repeatOnLifecycle suspends until the lifecycle is destroyed. It cancels the
                // inner collection whenever the state drops below STARTED and restarts it when
                // STARTED is reached again.
                return Unit
            }
            else -> {
                val entry = viewModel as DownloadEntry
                val ws = indicator as Transcriber
                val repo = titleView as NoteRepository
                val path = (textView as File).absolutePath
                // The file is rebuilt from its absolute path, and that new File is passed together
                // with the entry's id.
                return ws.transcribe(entry.id, File(path))
            }
        }
    }
}
