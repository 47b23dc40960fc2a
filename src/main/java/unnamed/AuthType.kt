package unnamed

/** How a report writer runs: on the phone, or remotely with an API key. */
enum class AuthType { ON_DEVICE, API_KEY }
