package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateObserver;

import kotlin.Unit;

/**
 * Holds the view's SnapshotStateObserver. It runs change callbacks at once and is started here,
 * for as long as the view lives.
 */
public final class ReadObserverHost {
   public final SnapshotStateObserver observer = new SnapshotStateObserver(command -> {
      command.invoke();
      return Unit.INSTANCE;
   });

   public ReadObserverHost() {
      observer.start();
   }
}
