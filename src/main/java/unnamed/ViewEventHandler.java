/*
 * A one-argument function whose mode picks one of two actions on a ViewAccessibilityHelper. Mode 0
 * hands an accessibility event to the view's parent. Any other mode re-observes snapshot reads for
 * a TrackedNode still in its registry, with the owner's readHandler as the callback and a fresh
 * NodeTask as the block.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewEventHandler implements Function1 {
   public final ViewAccessibilityHelper owner;
   public final byte mode;

   public ViewEventHandler(ViewAccessibilityHelper owner, byte mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final Object invoke(Object value) {
      ViewAccessibilityHelper owner = this.owner;
      switch (this.mode) {
         case 0: {
            AccessibilityEvent event = (AccessibilityEvent)value;
            View view = owner.view;
            // Returns the parent's boolean answer for sending the event, boxed.
            return view.getParent().requestSendAccessibilityEvent(view, event);
         }
         default: {
            TrackedNode node = (TrackedNode)value;
            // Nodes already gone from their registry get no new observation; Unit is returned in
            // both cases.
            if (node.registry.contains(node)) {
               ReadObserverHost snapshotObserver = owner.view.getSnapshotObserver();
               ViewEventHandler readHandler = owner.readHandler;
               NodeTask task = new NodeTask(node, owner, (byte)1);
               snapshotObserver.observer.observeReads(node, readHandler, task);
            }

            return Unit.INSTANCE;
         }
      }
   }
}
