/*
 * Pairs one velocity tracker for each screen axis, x and y.
 */
package unnamed;

public final class DragVelocityTracker {
   public final AxisVelocityTracker xTracker = new AxisVelocityTracker();
   public final AxisVelocityTracker yTracker = new AxisVelocityTracker();
}
