package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/** The banner's state source: the states of one model, and the percent of the last one seen. */
class ModelStateSource(states: Flow<ModelState>) : ProgressSource() {

    @Volatile
    private var last: ModelState = ModelState.INITIAL

    private val states: Flow<ModelState> = states.onEach { last = it }

    override fun getProgress(): Float = when (val state = last) {
        is DownloadProgress -> state.percent.toFloat()
        ModelState.READY -> 100f
        else -> 0f
    }

    override fun getFlow(): Flow<ModelState> = states
}
