/*
 * Bridges a coroutine Job to a suspended Continuation: once the job completes, its final state
 * resumes the continuation, either as a failure carrying the job's exception or with the unboxed
 * result value.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobNode;
import kotlinx.coroutines.JobSupportKt;

public final class DeferredResumer extends JobNode {
   public final Continuation resumeTarget;

   public DeferredResumer(Continuation resumeTarget) {
      this.resumeTarget = resumeTarget;
   }

   @Override
   public final boolean getOnCancelling() {
      return false;
   }

   @Override
   public final void invoke(Throwable cause) {
      Object state = this.getJob().getState$kotlinx_coroutines_core();
      Continuation target = this.resumeTarget;
      // The failure cause comes from the job's state, not the cause argument.
      if (state instanceof CompletedExceptionally) {
         target.resumeWith(ResultKt.createFailure(((CompletedExceptionally)state).cause));
         return;
      }
      target.resumeWith(JobSupportKt.unboxState(state));
   }
}
