package unnamed

/**
 * State of one model file, as the banners and the settings screen show it: not installed
 * ([INITIAL]), downloading ([DownloadProgress]), failed ([Failed]) or installed ([READY]).
 */
interface ModelState {

    object NotInstalled : ModelState {
        override fun toString(): String = "NotInstalled"
    }

    object Ready : ModelState {
        override fun toString(): String = "Ready"
    }

    companion object {
        @JvmField
        val INITIAL: ModelState = NotInstalled

        @JvmField
        val READY: ModelState = Ready
    }
}
