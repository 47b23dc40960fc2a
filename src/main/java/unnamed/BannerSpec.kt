package unnamed

/** A banner's texts (BannerSpec in MainActivity's first reading): installed, downloading, failed, to download. */
data class BannerSpec(
    @JvmField val activeValue: Int,
    @JvmField val progressValue: Int,
    @JvmField val progressError: Int,
    @JvmField val pendingValue: Int,
)
