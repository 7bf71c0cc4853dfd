/*
 * Base for iterators over an IndexedHashMap. index scans slots, and skipEmptySlots moves past
 * slots whose presence entry is negative. lastReturned records the slot that remove() deletes, and
 * expectedModCount is checked against the map's modCount to detect outside changes. shortAt reuses
 * the same fields differently: map as a ByteBuffer, lastReturned as a base offset and
 * expectedModCount as a length bound.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

public abstract class HashIteratorBase {
   public Object map;
   public int index;
   public int lastReturned;
   public int expectedModCount;

   public HashIteratorBase() {
      // The no-argument constructor creates the shared DefaultHolder on first use; the int
      // constructor skips this.
      if (DefaultHolder.instance == null) {
         DefaultHolder.instance = new DefaultHolder((byte)9);
      }
   }

   public HashIteratorBase(int i) {}

   public final int shortAt(int offset) {
      // Offsets at or past the bound read as 0. For example, with lastReturned 4 and
      // expectedModCount 10, shortAt(2) reads the short at byte 6, and shortAt(10) returns 0.
      return offset < this.expectedModCount ? ((ByteBuffer)this.map).getShort(this.lastReturned + offset) : 0;
   }

   public final void checkForComodification() {
      if (((IndexedHashMap)this.map).modCount != this.expectedModCount) {
         throw new ConcurrentModificationException();
      }
   }

   public final void skipEmptySlots() {
      while (true) {
         int current = this.index;
         IndexedHashMap hashMap = (IndexedHashMap)this.map;
         // Stops at the first slot with a non-negative presence entry, or at length when none
         // remain.
         if (current < hashMap.length && hashMap.presence[current] < 0) {
            this.index++;
         } else {
            return;
         }
      }
   }

   public final boolean hasNext() {
      return this.index < ((IndexedHashMap)this.map).length;
   }

   public final void remove() {
      IndexedHashMap hashMap = (IndexedHashMap)this.map;
      this.checkForComodification();
      // -1 means there is nothing to remove; it is reset after each removal, so a second remove
      // without next() reaches the illegal-state error.
      if (this.lastReturned != -1) {
         hashMap.checkIsMutable();
         hashMap.removeEntryAt(this.lastReturned);
         this.lastReturned = -1;
         // modCount is re-read so that this iterator's own removal does not fail the next
         // comodification check.
         this.expectedModCount = hashMap.modCount;
      } else {
         ErrorUtils.illegalState("Call next() before removing element from the iterator.");
      }
   }
}
