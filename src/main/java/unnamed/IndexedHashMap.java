package unnamed;

/**
 * Map whose entries stand in insertion order at indices 0 until length. presence holds each
 * entry's key hash, or -1 where the entry was removed, so iterators skip those slots.
 */
public final class IndexedHashMap {
   public Object[] keys;
   public Object[] values;
   public int[] presence;
   public int length;
   public int size;
   public int modCount;
   public boolean readOnly;

   public IndexedHashMap(int capacity) {
      keys = new Object[capacity];
      values = new Object[capacity];
      presence = new int[capacity];
   }

   public void put(Object key, Object value) {
      checkIsMutable();
      int hash = key == null ? 0 : key.hashCode() & 0x7fffffff;
      for (int i = 0; i < length; i++) {
         if (presence[i] == hash && java.util.Objects.equals(keys[i], key)) {
            values[i] = value;
            return;
         }
      }
      if (length == keys.length) {
         int capacity = Math.max(4, length * 2);
         keys = java.util.Arrays.copyOf(keys, capacity);
         values = java.util.Arrays.copyOf(values, capacity);
         presence = java.util.Arrays.copyOf(presence, capacity);
      }
      keys[length] = key;
      values[length] = value;
      presence[length++] = hash;
      size++;
      modCount++;
   }

   public void checkIsMutable() {
      if (readOnly) {
         throw new UnsupportedOperationException();
      }
   }

   public void removeEntryAt(int index) {
      keys[index] = null;
      values[index] = null;
      presence[index] = -1;
      size--;
      modCount++;
   }
}
