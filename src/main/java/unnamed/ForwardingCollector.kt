package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** Hands each value on to the downstream collector; variant is the relay kind SourceFlow picked. */
class ForwardingCollector(val downstream: FlowCollector<Any?>, val variant: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = downstream.emit(value)
}
