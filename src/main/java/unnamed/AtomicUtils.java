/*
 * Forwards a compare-and-set to an untyped field updater, so callers holding a raw updater need no
 * generic casts.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicUtils {
   private AtomicUtils() {}

   @SuppressWarnings({"rawtypes", "unchecked"})
   public static boolean compareAndSet(AtomicReferenceFieldUpdater updater, Object owner, Object expected, Object update) {
      return updater.compareAndSet(owner, expected, update);
   }
}
