package unnamed

/** A writer of the report: the on-device model or a remote service. */
interface StreamingCall {
    suspend fun isAvailable(): Boolean
    suspend fun warmUp() {}
    fun type(): AuthType
    fun cancel()
    suspend fun generate(messages: MessageList, block: Function1<Any?, Any?>): Any?
}
