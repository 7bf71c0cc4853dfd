package unnamed;

import java.util.List;

/**
 * The pointer changes of one drag step and the tracker that they feed.
 */
public final class DragScope {
   public final List<PointerSample> changes;
   public final DragVelocityTracker velocityTracker;

   public DragScope(List<PointerSample> changes, DragVelocityTracker velocityTracker) {
      this.changes = changes;
      this.velocityTracker = velocityTracker;
   }

   /** The latest change, or null when there is none. */
   public static PointerSample findChange(List<PointerSample> changes) {
      return changes.isEmpty() ? null : changes.get(changes.size() - 1);
   }
}
