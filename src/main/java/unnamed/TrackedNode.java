package unnamed;

import java.util.Collection;

/**
 * A node whose state reads are observed while it is in its registry; read gives what it shows.
 */
public final class TrackedNode {
   public final Collection<TrackedNode> registry;
   public final kotlin.jvm.functions.Function0<?> read;

   public TrackedNode(Collection<TrackedNode> registry, kotlin.jvm.functions.Function0<?> read) {
      this.registry = registry;
      this.read = read;
   }
}
