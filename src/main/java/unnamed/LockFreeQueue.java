/*
 * A queue of Runnables built as a chain of LockFreeQueueCore segments. The current core is read
 * with Unsafe volatile loads. offer and removeFirst each loop: when the current core reports it is
 * finished, they try a CAS to its successor and retry on whatever core is current afterwards.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeQueue {
   /**
    * The updater and the raw offset target the same field: the updater performs the CAS, the
    * offset serves volatile reads through Unsafe.
    */
   public static final AtomicReferenceFieldUpdater CUR_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
      LockFreeQueue.class, Object.class, "_cur$volatile"
   );
   public static final long CUR_OFFSET;
   /**
    * Starts with a core built with capacity argument 8 and flag false.
    */
   private volatile Object _cur$volatile = new LockFreeQueueCore(8, false);

   static {
      try {
         CUR_OFFSET = NativeAccessUtil.UNSAFE.objectFieldOffset(LockFreeQueue.class.getDeclaredField("_cur$volatile"));
      } catch (Throwable thrown) {
         // A failure to find the field is rethrown unchanged from static initialization.
         throw sneakyThrow(thrown);
      }
   }

   public final boolean offer(Runnable callback) {
      while (true) {
         LockFreeQueueCore cur = (LockFreeQueueCore)NativeAccessUtil.UNSAFE.getObjectVolatile(this, CUR_OFFSET);
         // 0 means added, 1 means retry on the next core, 2 means rejected
         int addResult = cur.add(callback);
         if (addResult == 0) {
            return true;
         }

         if (addResult == 1) {
            LockFreeQueueCore next = cur.next();
            // If the CAS fails, another thread has already moved the pointer, and the loop rereads
            // it either way.
            AtomicUtils.compareAndSet(CUR_UPDATER, this, cur, next);
         } else if (addResult == 2) {
            return false;
         }
      }
   }

   /**
    * Reads one core's state. With bits 30 to 59 equal to 12 and low bits equal to 5, the size is
    * 7. The mask keeps wrap-around positive: 2 minus 0x3ffffffe masks to 4.
    */
   public final int size() {
      LockFreeQueueCore cur = (LockFreeQueueCore)NativeAccessUtil.UNSAFE.getObjectVolatile(this, CUR_OFFSET);
      long state = NativeAccessUtil.UNSAFE.getLongVolatile(cur, LockFreeQueueCore.STATE_OFFSET);
      // Difference of the two 30-bit indices packed into the state word
      return (int)((state & 0xfffffffc0000000L) >> 30)
         - (int)(state & 0x3fffffffL)
         & 0x3fffffff;
   }

   public final Object removeFirst() {
      while (true) {
         LockFreeQueueCore cur = (LockFreeQueueCore)NativeAccessUtil.UNSAFE.getObjectVolatile(this, CUR_OFFSET);
         Object result = cur.poll();
         // Any value other than the marker, whatever it is, goes straight back to the caller; the
         // marker means this core is done and the next one must be tried.
         if (result != LockFreeQueueCore.NEXT_CORE_MARKER) {
            return result;
         }

         LockFreeQueueCore next = cur.next();
         AtomicUtils.compareAndSet(CUR_UPDATER, this, cur, next);
      }
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
