package unnamed

/** The single row (id 1) of the `settings` table. */
data class AppSettings(
    @JvmField val id: Int = 1,
    @JvmField val keepAudio: Boolean = true,
    @JvmField val whisperTier: String = "base",
    @JvmField val lastConsultationAt: Long? = null,
    @JvmField val onboardingDone: Boolean = false,
) {
    constructor(keepAudio: Boolean, whisperTier: String, lastConsultationAt: Long?, onboardingDone: Boolean) :
        this(1, keepAudio, whisperTier, lastConsultationAt, onboardingDone)

    companion object {
        /**
         * Copy with defaults as compiled code calls it: each bit set in [mask] keeps that field
         * (1 keepAudio, 2 whisperTier, 4 lastConsultationAt, 8 onboardingDone); a clear bit takes
         * [flag] for a boolean field, [tier] for whisperTier and null for lastConsultationAt.
         */
        @JvmStatic
        fun copy(s: AppSettings, flag: Boolean, tier: String?, mask: Int): AppSettings = s.copy(
            keepAudio = if (mask and 1 != 0) s.keepAudio else flag,
            whisperTier = if (mask and 2 != 0) s.whisperTier else tier!!,
            lastConsultationAt = if (mask and 4 != 0) s.lastConsultationAt else null,
            onboardingDone = if (mask and 8 != 0) s.onboardingDone else flag,
        )
    }
}
