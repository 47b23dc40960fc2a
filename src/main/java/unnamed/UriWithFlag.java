/*
 * Immutable value pairing a Uri with a boolean, compared and hashed by both fields.
 */
package unnamed;

import android.net.Uri;

public final class UriWithFlag {
   public final Uri uri;
   public final boolean enabled;

   public UriWithFlag(Uri uri, boolean enabled) {
      this.uri = uri;
      this.enabled = enabled;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         Class cls;
         if (other != null) {
            cls = other.getClass();
         } else {
            cls = null;
         }

         // Requires the exact class, so null gives false; comparing class objects avoids a null
         // check on other.
         if (UriWithFlag.class.equals(cls)) {
            UriWithFlag flag = (UriWithFlag)other;
            // The uri field must be non-null, or equals and hashCode throw NullPointerException.
            if (this.uri.equals(flag.uri) && this.enabled == flag.enabled) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      int result = this.uri.hashCode();
      // Boolean.hashCode gives 1231 for true and 1237 for false, so the flag always changes the
      // hash.
      return result * 31 + Boolean.hashCode(this.enabled);
   }
}
