package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** Marks the coroutines of one transcription run. */
class TranscriptionElement : AbstractCoroutineContextElement(TranscriptionElement) {
    companion object Key : CoroutineContext.Key<TranscriptionElement>
}
