package unnamed;

public final class CancelOnFailure implements Function {
   public final StatusOwner owner;
   public final CancellableFuture future;

   public CancelOnFailure(StatusOwner owner, CancellableFuture future) {
      this.owner = owner;
      this.future = future;
   }

   /**
    * Any error cancels the future without interrupting it. A CancelSignal code is stored only
    * while status still holds -256.
    */
   @Override
   public final Object invoke(Object value) {
      Throwable error = (Throwable) value;
      if (error instanceof CancelSignal) {
         int code = ((CancelSignal) error).code;
         this.owner.status.compareAndSet(-256, code);
      }

      this.future.cancel(false);
      return CoroutineSingletons.INSTANCE;
   }
}
