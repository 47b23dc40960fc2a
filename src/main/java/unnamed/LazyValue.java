package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Lazy holder in which racing threads may each run the initializer, but only the first value
 * stored is ever returned.
 */
public final class LazyValue implements LazyRef, Serializable {
   public static final AtomicReferenceFieldUpdater VALUE_UPDATER;
   public volatile ValueInitializer initializer;
   // Keeps the name "c": VALUE_UPDATER looks the field up by this name.
   public volatile Object c;

   static {
      VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LazyValue.class, Object.class, "c");
   }

   @Override
   public final Object getValue() {
      Object value = this.c;
      // This constant is the "unset" marker and is compared by identity.
      SchemaMigration unset = SchemaMigration.VERSION_11;
      if (value != unset) {
         return value;
      } else {
         ValueInitializer initializer = this.initializer;
         // A null initializer means another thread already stored the value.
         if (initializer != null) {
            Object created = initializer.invoke();
            AtomicReferenceFieldUpdater updater = VALUE_UPDATER;

            while(true) {
               if (updater.compareAndSet(this, unset, created)) {
                  // Clearing the initializer releases whatever it captured.
                  this.initializer = null;
                  return created;
               }

               // Another thread stored first, so our value is dropped and theirs is returned.
               if (updater.get(this) != unset) {
                  break;
               }
            }
         }

         return this.c;
      }
   }

   @Override
   public final String toString() {
      String text;
      // This never forces initialization.
      if (this.c != SchemaMigration.VERSION_11) {
         text = String.valueOf(this.getValue());
      } else {
         text = "Lazy value not initialized yet.";
      }

      return text;
   }
}
