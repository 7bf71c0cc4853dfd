package unnamed;

/**
 * Map whose entries stand in insertion order at indices 0 until length. presence holds each
 * entry's key hash, or -1 where the entry was removed, so iterators skip those slots.
 */
public final class IndexedHashMap {
   public int[] presence;
   public int length;
   public int modCount;
   public boolean readOnly;

   public void checkIsMutable() {
      if (readOnly) {
         throw new UnsupportedOperationException();
      }
   }

   public void removeEntryAt(int index) {
      presence[index] = -1;
      modCount++;
   }
}
