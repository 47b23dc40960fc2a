/*
 * Holds one string tag, built once at class load through WorkManager's Logger.tagWithPrefix.
 */
package unnamed;

import androidx.work.Logger;

public abstract class DataPaths {
   public static final String DATA_PATH;

   static {
      DATA_PATH = Logger.tagWithPrefix("Data");
   }
}
