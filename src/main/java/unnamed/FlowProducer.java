/*
 * Maps a ValueCollector to a Flow through its single collect method.
 */
package unnamed;

import kotlinx.coroutines.flow.Flow;

public interface FlowProducer {
    Flow collect(ValueCollector collector);
}
