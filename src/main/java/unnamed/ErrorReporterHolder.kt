package unnamed

/** Held by the view model with the app; nothing reads it yet. */
class ErrorReporterHolder(val app: Any, val kind: Int)
