package unnamed

/** Kotlin's two-argument function type, as the written-out coroutine blocks name it. */
typealias BiCallback = Function2<Any?, Any?, Any?>
