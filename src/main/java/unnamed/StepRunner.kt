package unnamed

import androidx.room.Transactor

/**
 * Runs the given steps in order, handing each step's position to the executor.
 */
class StepRunner(
    private val steps: Array<DiffOperation>,
    private val executor: StepExecutor,
    private val state: Transactor
)
{
    /** Executes all steps sequentially. */
    suspend fun run() {
        // i counts every step, so it always equals the step's index in steps.
        var i = 0
        for (step in steps) {
            when (step) {
                DiffOperation.ADD -> executor.insert(state, i)
                DiffOperation.NO_OP -> executor.update(state, i)
                // A REMOVE step runs nothing but still uses up its index.
                DiffOperation.REMOVE -> { i++; continue }
            }
            i++
        }
    }
}
