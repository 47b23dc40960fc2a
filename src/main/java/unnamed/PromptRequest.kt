package unnamed

/** The prompt given to the writing model, with its estimated size in tokens. */
data class PromptRequest(val key: Int, val system: String, val user: String, val tokenCount: Int)
