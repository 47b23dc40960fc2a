/*
 * Unchecked exception offering the four standard constructors, each passing its arguments straight
 * to RuntimeException.
 */
package unnamed;

public final class RuntimeWrapperException extends RuntimeException {
   public RuntimeWrapperException() {
   }

   public RuntimeWrapperException(String message) {
      super(message);
   }

   public RuntimeWrapperException(String message, Throwable throwable) {
      super(message, throwable);
   }

   public RuntimeWrapperException(Throwable throwable) {
      super(throwable);
   }
}
