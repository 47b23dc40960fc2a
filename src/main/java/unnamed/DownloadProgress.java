/*
 * Holds a download-progress state whose equality and hash depend only on percent, so two instances
 * with the same number are equal. toString renders forms like Downloading(percent=42). The value's
 * range is not checked.
 */
package unnamed;

public final class DownloadProgress implements ModelState {
   public final int percent;

   public DownloadProgress(int percent) {
      this.percent = percent;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof DownloadProgress)) {
         return false;
      }
      DownloadProgress progress = (DownloadProgress) other;
      return this.percent == progress.percent;
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.percent);
   }

   @Override
   public final String toString() {
      return "Downloading(percent=" + this.percent + ")";
   }
}
