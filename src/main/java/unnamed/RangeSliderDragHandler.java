/*
 * Handles one drag step given a float delta. It finds the current pointer change and feeds its x
 * and y to the velocity trackers. It adds the change to the accumulated offset, projects the total
 * to a float stored in rawOffsetEnd, and sets draggingStart from that value. It returns whether a
 * pointer change was found.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class RangeSliderDragHandler implements Function1 {
   public final ObjectHolder rawOffsetStart;
   public final FloatHolder rawOffsetEnd;
   public final OffsetProjector projector;
   public final DragScope dragScope;
   public final BooleanHolder draggingStart;

   public RangeSliderDragHandler(DragScope dragScope, ObjectHolder rawOffsetStart, FloatHolder rawOffsetEnd, OffsetProjector projector, BooleanHolder draggingStart) {
      this.dragScope = dragScope;
      this.rawOffsetStart = rawOffsetStart;
      this.rawOffsetEnd = rawOffsetEnd;
      this.projector = projector;
      this.draggingStart = draggingStart;
   }

   @Override
   public final Object invoke(Object value) {
      float delta = (Float)value;
      PointerSample sample = DragScope.findChange(this.dragScope.changes);
      boolean handled = false;
      // Without a pointer change, no holder or tracker is touched and false is returned.
      if (sample != null) {
         DragVelocityTracker tracker = this.dragScope.velocityTracker;
         long timeMillis = sample.timeMillis;
         long offset = sample.offset;
         // The offset packs the x coordinate in the high 32 bits and y in the low 32 bits
         tracker.xTracker.addDataPoint(timeMillis, Float.intBitsToFloat((int)(offset >> 32)));
         tracker.yTracker.addDataPoint(timeMillis, Float.intBitsToFloat((int)(offset & 0xffffffffL)));
         ObjectHolder start = this.rawOffsetStart;
         // The holder's value is replaced by its sum with the new sample, so the offset
         // accumulates across calls.
         start.value = ((PointerSample)start.value).plus(sample);
         long total = ((PointerSample)start.value).offset;
         OffsetProjector projector = this.projector;
         // The packed total offset is first projected, then transformed into the single float
         // stored as the end value.
         float end = projector.transform(projector.project(total));
         FloatHolder endHolder = this.rawOffsetEnd;
         handled = true;
         endHolder.value = end;
         BooleanHolder dragging = this.draggingStart;
         // True unless end and delta agree within isNearZero's tolerance; for example, end 12.0
         // with delta 12.0 gives false.
         dragging.value = !DistanceUtils.isNearZero(end - delta);
      }

      return handled;
   }
}
