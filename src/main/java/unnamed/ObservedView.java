package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A view whose snapshot observer watches the state reads of its accessibility nodes.
 */
public class ObservedView extends View {
   private final ReadObserverHost snapshotObserver = new ReadObserverHost();

   public ObservedView(Context context) {
      super(context);
   }

   public ReadObserverHost getSnapshotObserver() {
      return snapshotObserver;
   }
}
