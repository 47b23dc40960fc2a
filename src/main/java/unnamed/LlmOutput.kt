package unnamed

/** Clean-up of the writing model's raw text. */
object LlmOutput {
    /** Closed thinking blocks and end-of-turn tokens. */
    val CLEANUP = Regex("<think>[\\s\\S]*?</think>|<\\|[a-z_]+\\|>|</s>")
}
