/*
 * Lazily computes a value on first getValue and keeps it for every later call, coordinating
 * threads through a compare-and-set on field c. Several threads may run the initializer at once,
 * but only the first stored result is kept and returned by all of them.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

public final class LazyValue implements Lazy, Serializable {
   public static final AtomicReferenceFieldUpdater VALUE_UPDATER;
   /**
    * Cleared once a value is stored, so the function and anything it references can be released.
    */
   public volatile Function0 initializer;
   // Keeps the name "c": VALUE_UPDATER looks the field up by this name.
   public volatile Object c;

   static {
      VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LazyValue.class, Object.class, "c");
   }

   public LazyValue(Function0 initializer) {
      this.initializer = initializer;
      // The sentinel marks the unset state; any other value, including null, counts as
      // initialized.
      this.c = UNINITIALIZED_VALUE.INSTANCE;
   }

   @Override
   public final Object getValue() {
      Object value = this.c;
      UNINITIALIZED_VALUE unset = UNINITIALIZED_VALUE.INSTANCE;
      if (value != unset) {
         return value;
      } else {
         Function0 initializer = this.initializer;
         // A null initializer means another thread already stored the value, so the stored field
         // is read below.
         if (initializer != null) {
            Object created = initializer.invoke();
            AtomicReferenceFieldUpdater updater = VALUE_UPDATER;

            while(true) {
               // Only the first successful swap from the sentinel wins; a losing thread breaks out
               // and returns the winner's value rather than its own.
               if (updater.compareAndSet(this, unset, created)) {
                  this.initializer = null;
                  return created;
               }

               if (updater.get(this) != unset) {
                  break;
               }
            }
         }

         return this.c;
      }
   }

   @Override
   public final boolean isInitialized() {
      return this.c != UNINITIALIZED_VALUE.INSTANCE;
   }

   @Override
   public final String toString() {
      String text;
      // Checks the field directly so printing never triggers initialization.
      if (this.c != UNINITIALIZED_VALUE.INSTANCE) {
         text = String.valueOf(this.getValue());
      } else {
         text = "Lazy value not initialized yet.";
      }

      return text;
   }
}
