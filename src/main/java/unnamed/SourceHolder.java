/*
 * Keeps one ByteSource reference, fixed at construction.
 */
package unnamed;

public final class SourceHolder {
   public final ByteSource source;

   public SourceHolder(ByteSource source) {
      this.source = source;
   }
}
