/*
 * Provides the lock-based versions of the helper's field operations. Each compare-and-set on a
 * Target's completion, result or waiters field compares by reference and assigns inside a block
 * synchronized on that target. It returns true only when the field still held the expected
 * reference. A WaitNode's next and thread links are written directly, with no lock.
 */
package unnamed;

public final class AtomicFieldUpdater extends AtomicHelper {
   @Override
   public final void putNext(WaitNode node, WaitNode next) {
      node.next = next;
   }

   @Override
   public final void putThread(WaitNode node, Thread thread) {
      node.thread = thread;
   }

   @Override
   public final boolean casCompletion(Target target, Completion expect, Completion update) {
      synchronized (target) {
         if (target.completion != expect) {
            return false;
         }
         target.completion = update;
      }
      return true;
   }

   @Override
   public final boolean casResult(Target target, Object expect, Object update) {
      synchronized (target) {
         if (target.result != expect) {
            return false;
         }
         target.result = update;
      }
      return true;
   }

   @Override
   public final boolean casWaiters(Target target, WaitNode expect, WaitNode update) {
      synchronized (target) {
         if (target.waiters != expect) {
            return false;
         }
         target.waiters = update;
      }
      return true;
   }

   public AtomicFieldUpdater() {
      super(0);
   }
}
