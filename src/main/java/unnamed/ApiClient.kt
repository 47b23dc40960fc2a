package unnamed

/** The remote service client: its settings, the key that encrypts the API key, and its config. */
class ApiClient(@JvmField val settings: Settings, @JvmField val keyProvider: KeyProvider) {

    fun getConfig(): ProviderConfig {
        val prefs = settings.preferences
        val service = prefs.getString("api_service", null)
        return ProviderConfig(
            Provider.entries.firstOrNull { it.name == service } ?: Provider.ANTHROPIC,
            prefs.getString("api_base_url", null) ?: "",
            prefs.getString("api_model", null) ?: "",
        )
    }

    fun hasKey(): Boolean = !settings.preferences.getString("api_key", null).isNullOrEmpty()
}
