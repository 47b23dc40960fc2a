/*
 * A no-argument suspend lambda that asks its DownloadedFileCache for the cached file of
 * ModelCatalog.DEFAULT. invoke builds a new instance bound to the given continuation and runs its
 * body at once. invokeSuspend rethrows a failed resumption result before it queries the cache.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/** The on-device writer's model loader: suspend () -> File?, the writing model as the file store holds it. */

public final class WritingModelLoader extends SuspendLambda implements Function1<Object, Object> {
   public final DownloadedFileCache deferred;

   public WritingModelLoader(DownloadedFileCache deferred, Continuation completion) {
      super(1, completion);
      this.deferred = deferred;
   }

   @Override
   public final Object invoke(Object value) {
      Continuation completion = (Continuation) value;
      return new WritingModelLoader(this.deferred, completion).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineUtils.throwOnFailure(result);
      return this.deferred.getCachedFile(ModelCatalog.DEFAULT);
   }
}
