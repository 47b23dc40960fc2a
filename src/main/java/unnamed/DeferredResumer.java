package unnamed;

public final class DeferredResumer extends CoroutineBase {
   public final CancellableResumable resumeTarget;

   public DeferredResumer(CancellableResumable resumeTarget) {
      this.resumeTarget = resumeTarget;
   }

   @Override
   public final boolean isOnCancelling() {
      return false;
   }

   /**
    * This resumes the target with the job's final state. A failure state becomes a failed result;
    * anything else is unboxed.
    */
   @Override
   public final void onResumeFailure(Throwable cause) {
      Object state = this.getJob().getState();
      Resumable target = this.resumeTarget;
      if (state instanceof FailureState) {
         target.resumeWith(CoroutineUtils.createFailure(((FailureState)state).cause));
         return;
      }
      target.resumeWith(ResultWrapper.unbox(state));
   }
}
