package unnamed

/** The on-device prompt: the same instructions as the remote services, and the notes. */
object ReportPromptBuilder {
    fun build(messages: MessageList): PromptRequest {
        val user = MessageMapper.toText(messages)
        val system = SummaryRequest.SYSTEM_PROMPT
        // About one token for four bytes of UTF-8.
        val tokens = (system.toByteArray(Charsets.UTF_8).size + user.toByteArray(Charsets.UTF_8).size) / 4
        return PromptRequest(0, system, user, tokens)
    }
}
