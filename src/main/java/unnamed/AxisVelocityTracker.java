package unnamed;

/**
 * Velocity along one axis from the positions it is given over time.
 */
public final class AxisVelocityTracker {
   private long firstTime;
   private float firstPosition;
   private long lastTime;
   private float lastPosition;
   private int count;

   public void addDataPoint(long timeMillis, float position) {
      if (count++ == 0) {
         firstTime = timeMillis;
         firstPosition = position;
      }
      lastTime = timeMillis;
      lastPosition = position;
   }

   /** Units per second from the first data point to the last; 0 before two points in time. */
   public float velocity() {
      return lastTime == firstTime ? 0f : (lastPosition - firstPosition) * 1000f / (lastTime - firstTime);
   }
}
