package unnamed;

import java.util.Collection;

import kotlin.jvm.functions.Function0;

/**
 * A node whose state reads are observed while it is in its registry; read gives what it shows.
 */
public final class TrackedNode {
   public final Collection<TrackedNode> registry;
   public final Function0<?> read;

   public TrackedNode(Collection<TrackedNode> registry, Function0<?> read) {
      this.registry = registry;
      this.read = read;
   }
}
