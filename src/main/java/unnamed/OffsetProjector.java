package unnamed;

/**
 * Projects a packed pointer offset onto a slider's axis (x, or y for a vertical slider) and
 * mirrors it where the track runs the other way (right to left).
 */
public final class OffsetProjector {
   public final boolean vertical;
   public final boolean reversed;

   public OffsetProjector(boolean vertical, boolean reversed) {
      this.vertical = vertical;
      this.reversed = reversed;
   }

   public float project(long offset) {
      return vertical ? PointerSample.y(offset) : PointerSample.x(offset);
   }

   public float transform(float position) {
      return reversed ? -position : position;
   }
}
