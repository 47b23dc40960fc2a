package unnamed

/** One remote call: where, its headers, its JSON body, and how to read the text of the reply. */
data class PreparedRequest(
    val url: String,
    val headers: Map<String, String>,
    val body: String,
    val extractText: (Any) -> String?,
)
