package unnamed

/** Runs one step of a [StepRunner] at its position. */
interface StepExecutor {
    suspend fun insert(state: Resolver, position: Int)

    suspend fun update(state: Resolver, position: Int)
}
