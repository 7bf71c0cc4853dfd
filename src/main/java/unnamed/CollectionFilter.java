/*
 * A one-argument function chosen by mode. Modes 0 and 1 both answer whether the value is in the
 * collection.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CollectionFilter implements Function1 {
   public final Collection collection;
   public final byte mode;

   public CollectionFilter(Collection collection, byte mode) {
      this.mode = mode;
      this.collection = collection;
   }

   @Override
   public final Object invoke(Object value) {
      switch (this.mode) {
         case 0:
            return this.collection.contains(value);
         case 1:
            return this.collection.contains(value);
         default:
            // Any other mode treats the value as a List, keeps only elements also in the
            // collection, and returns whether the list changed.
            List list = (List) value;
            return list.retainAll(this.collection);
      }
   }
}
