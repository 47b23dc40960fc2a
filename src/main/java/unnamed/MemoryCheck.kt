package unnamed

/** Whether the phone has the memory the writing model needs. */
fun interface MemoryCheck {
    fun check(): Boolean
}
