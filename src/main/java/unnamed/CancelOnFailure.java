/*
 * Handles a failure throwable. A WorkerStoppedException's stop reason is passed to the worker's
 * stop first. Whatever the error, the future is then cancelled without interrupting a running
 * thread.
 */
package unnamed;

import androidx.work.ListenableWorker;
import androidx.work.impl.WorkerStoppedException;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CancelOnFailure implements Function1 {
   public final ListenableWorker owner;
   public final ListenableFuture future;

   public CancelOnFailure(ListenableWorker owner, ListenableFuture future) {
      this.owner = owner;
      this.future = future;
   }

   @Override
   public final Object invoke(Object value) {
      Throwable error = (Throwable) value;
      if (error instanceof WorkerStoppedException) {
         int code = ((WorkerStoppedException) error).getReason();
         this.owner.stop(code);
      }

      this.future.cancel(false);
      return Unit.INSTANCE;
   }
}
