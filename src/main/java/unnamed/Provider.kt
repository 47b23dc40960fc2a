package unnamed

/** The remote report service; its name is stored in the "api_service" setting. */
enum class Provider { ANTHROPIC, OPENAI_COMPATIBLE }

typealias ProviderKind = Provider
