package unnamed;

/**
 * A pointer position at a time; offset packs x's float bits in the high 32 bits and y's in the low.
 */
public final class PointerSample {
   public final long timeMillis;
   public final long offset;

   public PointerSample(long timeMillis, long offset) {
      this.timeMillis = timeMillis;
      this.offset = offset;
   }

   public static long pack(float x, float y) {
      return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xffffffffL);
   }

   public static float x(long offset) {
      return Float.intBitsToFloat((int) (offset >> 32));
   }

   public static float y(long offset) {
      return Float.intBitsToFloat((int) (offset & 0xffffffffL));
   }

   /** The two offsets added, at the other sample's time. */
   public PointerSample plus(PointerSample other) {
      return new PointerSample(other.timeMillis, pack(x(offset) + x(other.offset), y(offset) + y(other.offset)));
   }
}
