package unnamed;

/**
 * Accessibility helper of an ObservedView: readHandler, called when a state that a tracked node's
 * block read changes, observes that node's reads again.
 */
public final class ViewAccessibilityHelper {
   public final ObservedView view;
   public final ViewEventHandler readHandler;

   public ViewAccessibilityHelper(ObservedView view) {
      this.view = view;
      this.readHandler = new ViewEventHandler(this, (byte) 1);
   }
}
