package unnamed

/** Forwards to Kotlin's Unit object, under the name Java code sees it by (Unit.INSTANCE). */
val Unit.INSTANCE: Unit
    get() = Unit
