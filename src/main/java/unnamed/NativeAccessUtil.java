/*
 * Obtains the JVM's sun.misc.Unsafe instance once by reading its private static field
 * reflectively; LockFreeQueueCore's state compare-and-swap relies on it.
 */
package unnamed;

import java.lang.reflect.Field;

public final class NativeAccessUtil {
   public static final sun.misc.Unsafe UNSAFE;

   static {
      try {
         Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
         field.setAccessible(true);
         UNSAFE = (sun.misc.Unsafe) field.get(null);
      } catch (ReflectiveOperationException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   private NativeAccessUtil() {}
}
