package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The block whose state reads are observed for a node: it reads what the node shows.
 */
public final class NodeTask implements Function0<Unit> {
   public final TrackedNode node;
   public final ViewAccessibilityHelper owner;
   public final byte mode;

   public NodeTask(TrackedNode node, ViewAccessibilityHelper owner, byte mode) {
      this.node = node;
      this.owner = owner;
      this.mode = mode;
   }

   @Override
   public Unit invoke() {
      node.read.invoke();
      return Unit.INSTANCE;
   }
}
