package unnamed;

public final class DistanceUtils {
   private DistanceUtils() {}

   /** Within a thousandth of a pixel of zero. */
   public static boolean isNearZero(float distance) {
      return Math.abs(distance) < 0.001f;
   }
}
