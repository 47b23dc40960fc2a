package unnamed

/** The remote service settings as stored: provider, base URL and model ("" when not set). */
data class ProviderConfig(
    @JvmField val provider: Provider,
    @JvmField val baseUrl: String,
    @JvmField val model: String,
) {
    /** The base URL to call: the stored one, else the provider's own. */
    fun baseUrl(): String = baseUrl.trim().trimEnd('/').ifEmpty {
        if (provider == Provider.ANTHROPIC) "https://api.anthropic.com" else "https://api.openai.com/v1"
    }
}
