/*
 * Throws IllegalStateException with the given message; it never returns normally.
 */
package unnamed;

public final class ErrorUtils {
   private ErrorUtils() {}

   public static void illegalState(String message) {
      throw new IllegalStateException(message);
   }
}
