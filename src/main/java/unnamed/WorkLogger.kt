package unnamed

/** WorkManager's own logger: forwards to androidx.work.Logger. */
typealias WorkLogger = androidx.work.Logger
