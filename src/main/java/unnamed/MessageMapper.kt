package unnamed

/** Renders the chosen notes as the user prompt: one line a note, "label — text". */
object MessageMapper {
    @JvmStatic
    fun toText(messages: MessageList): String =
        messages.items.joinToString("\n") { "${it.label} — ${it.text}" }
}
