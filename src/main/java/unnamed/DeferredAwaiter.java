package unnamed;

public final class DeferredAwaiter extends BaseSuspendLambda implements Function {
   public final DownloadedFileCache deferred;

   public DeferredAwaiter(DownloadedFileCache deferred, Continuation3 completion) {
      super(1, completion);
      this.deferred = deferred;
   }

   @Override
   public final Object invoke(Object value) {
      Continuation3 completion = (Continuation3) value;
      return new DeferredAwaiter(this.deferred, completion).invokeSuspend(CoroutineSingletons.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineUtils.throwOnFailure(result);
      return this.deferred.getCachedFile(ModelCatalog.DEFAULT);
   }
}
