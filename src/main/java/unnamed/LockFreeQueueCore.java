package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * One lock-free ring of LockFreeQueue. Its state word holds the head index in bits 0–29, the tail
 * in bits 30–59, and the frozen (bit 60) and closed (bit 61) flags. A frozen core takes nothing
 * more: its successor, next(), holds the elements not yet taken and takes the new ones.
 */
public final class LockFreeQueueCore {
   public static final Object NEXT_CORE_MARKER = new Object();
   public static final long STATE_OFFSET;

   private static final int INDEX_MASK = 0x3fffffff;
   private static final int TAIL_SHIFT = 30;
   private static final long FROZEN = 1L << 60;
   private static final long CLOSED = 1L << 61;
   private static final AtomicReferenceFieldUpdater<LockFreeQueueCore, LockFreeQueueCore> NEXT =
      AtomicReferenceFieldUpdater.newUpdater(LockFreeQueueCore.class, LockFreeQueueCore.class, "next");

   static {
      try {
         STATE_OFFSET = NativeAccessUtil.UNSAFE.objectFieldOffset(LockFreeQueueCore.class.getDeclaredField("state"));
      } catch (NoSuchFieldException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   /** Stands in a successor's slot for an element whose producer had not stored it yet. */
   private static final class Placeholder {
      final int index;

      Placeholder(int index) {
         this.index = index;
      }
   }

   private final int capacity;
   private final int mask;
   private final boolean singleConsumer;
   private final AtomicReferenceArray<Object> slots;
   private volatile long state;
   private volatile LockFreeQueueCore next;

   /** capacity must be a power of two. */
   public LockFreeQueueCore(int capacity, boolean singleConsumer) {
      this.capacity = capacity;
      this.mask = capacity - 1;
      this.singleConsumer = singleConsumer;
      this.slots = new AtomicReferenceArray<>(capacity);
   }

   private static int head(long state) {
      return (int) (state & INDEX_MASK);
   }

   private static int tail(long state) {
      return (int) ((state >> TAIL_SHIFT) & INDEX_MASK);
   }

   private static long withIndices(long state, int head, int tail) {
      return (state & ~((long) INDEX_MASK | ((long) INDEX_MASK << TAIL_SHIFT)))
         | head | ((long) tail << TAIL_SHIFT);
   }

   private boolean casState(long expected, long update) {
      return NativeAccessUtil.UNSAFE.compareAndSwapLong(this, STATE_OFFSET, expected, update);
   }

   /** 0: added; 1: full or frozen, add to next(); 2: closed. */
   public int add(Object element) {
      while (true) {
         long state = this.state;
         if ((state & CLOSED) != 0) {
            return 2;
         }
         if ((state & FROZEN) != 0) {
            return 1;
         }
         int head = head(state);
         int tail = tail(state);
         if (((tail - head) & INDEX_MASK) >= capacity - 1) {
            return 1;
         }
         // A consumer that has moved the head past this slot may not have cleared it yet.
         if (slots.get(tail & mask) != null) {
            return 1;
         }
         if (casState(state, withIndices(state, head, (tail + 1) & INDEX_MASK))) {
            slots.set(tail & mask, element);
            // Frozen meanwhile: the successor may hold a placeholder for this element.
            LockFreeQueueCore core = this;
            while (core != null && (core.state & FROZEN) != 0) {
               core = core.next().fillPlaceholder(tail, element);
            }
            return 0;
         }
      }
   }

   private LockFreeQueueCore fillPlaceholder(int index, Object element) {
      Object old = slots.get(index & mask);
      if (old instanceof Placeholder && ((Placeholder) old).index == index) {
         slots.set(index & mask, element);
         return this;
      }
      return null;
   }

   /** The oldest element; null when there is none yet; NEXT_CORE_MARKER once frozen. */
   public Object poll() {
      while (true) {
         long state = this.state;
         if ((state & FROZEN) != 0) {
            return NEXT_CORE_MARKER;
         }
         int head = head(state);
         if (head == tail(state)) {
            return null;
         }
         Object element = slots.get(head & mask);
         if (element == null || element instanceof Placeholder) {
            // Its producer has taken the slot but not stored the element yet.
            return null;
         }
         if (casState(state, withIndices(state, (head + 1) & INDEX_MASK, tail(state)))) {
            slots.compareAndSet(head & mask, element, null);
            return element;
         }
      }
   }

   /** Freezes this core and gives its successor, the same one to every caller. */
   public LockFreeQueueCore next() {
      long state;
      do {
         state = this.state;
      } while ((state & FROZEN) == 0 && !casState(state, state | FROZEN));
      state |= FROZEN;
      while (next == null) {
         NEXT.compareAndSet(this, null, copyInto(state));
      }
      return next;
   }

   private LockFreeQueueCore copyInto(long state) {
      int head = head(state);
      int tail = tail(state);
      boolean full = ((tail - head) & INDEX_MASK) >= capacity - 1;
      LockFreeQueueCore successor = new LockFreeQueueCore(full ? capacity * 2 : capacity, singleConsumer);
      for (int index = head; index != tail; index = (index + 1) & INDEX_MASK) {
         Object element = slots.get(index & mask);
         successor.slots.set(index & successor.mask, element == null ? new Placeholder(index) : element);
      }
      successor.state = withIndices(0, head, tail);
      return successor;
   }
}
