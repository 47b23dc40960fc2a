package unnamed

import androidx.room.Transactor

/** Runs one step of a [StepRunner] at its position. */
interface StepExecutor {
    suspend fun insert(state: Transactor, position: Int)

    suspend fun update(state: Transactor, position: Int)
}
