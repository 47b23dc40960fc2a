package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Relaie le flux source vers le collecteur, selon la variante choisie. */
class SourceFlow(val source: Flow<Any?>, val collector: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // The parameter hides the property; this.collector picks variant 2 when it is 0 and
        // variant 3 otherwise.
        source.collect(ForwardingCollector(collector, if (this.collector == 0) 2 else 3))
    }
}
