package unnamed

/** kotlinx.coroutines' NonCancellable, under the name the warm-up uses. */
typealias WarmUpContext = kotlinx.coroutines.NonCancellable
