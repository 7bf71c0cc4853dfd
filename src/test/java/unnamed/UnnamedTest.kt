/*
 * Plain JVM tests of internal structures. LockFreeQueue is checked for order and size with 20
 * tasks on one thread, then with four producer threads and one consumer that drains both while
 * they run and after they join. The other tests set fields of IndexedHashMap and HashMapIterator
 * directly and call CollectionFilter in modes 0, 1 and 2. They also check that AbortFlowException
 * has no stack trace, and feed RangeSliderDragHandler pointer samples to see when it moves the
 * drag.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.ConcurrentModificationException

class UnnamedTest {
    /** A distinct task for each number, which it names. */
    private fun task(number: Int) = object : Runnable {
        override fun run() {}
        override fun toString() = "$number"
    }

    @Test
    fun lockFreeQueueKeepsOrderPastItsFirstCoreAndCountsWhatItHolds() {
        val queue = LockFreeQueue()
        val tasks = List(20) { task(it) }
        tasks.forEach { assertTrue(queue.offer(it)) }
        assertEquals(20, queue.size())
        tasks.forEach { assertSame(it, queue.removeFirst()) }
        // An empty queue returns null rather than throwing, and its size is back to 0.
        assertNull(queue.removeFirst())
        assertEquals(0, queue.size())
    }

    @Test(timeout = 20_000)
    fun lockFreeQueueLosesNothingUnderConcurrentProducers() {
        val queue = LockFreeQueue()
        // Producer p offers numbers p × 2000 to p × 2000 + 1999, so producer 2 offers 4000 to 5999
        // and number / 2000 gives back the producer.
        val producers = List(4) { producer ->
            Thread { repeat(2000) { queue.offer(task(producer * 2000 + it)) } }.apply { start() }
        }
        val taken = mutableListOf<Int>()
        // Polls until no producer is alive and size reads 0, skipping any null that removeFirst
        // returns meanwhile.
        while (producers.any { it.isAlive } || queue.size() > 0) {
            queue.removeFirst()?.let { taken += it.toString().toInt() }
        }
        producers.forEach { it.join() }
        // Once the producers have joined, anything left is drained until removeFirst returns null.
        generateSequence { queue.removeFirst() }.forEach { taken += it.toString().toInt() }
        // each producer's tasks come out once each, in the order it offered them
        for (producer in 0 until 4) {
            assertTrue(taken.filter { it / 2000 == producer } == List(2000) { producer * 2000 + it })
        }
        assertEquals(8000, taken.size)
    }

    @Test
    fun hashMapIteratorSkipsEmptySlotsRemovesAndChecksForChanges() {
        // -1 marks an empty slot here, so slot 0 is empty and slots 1 and 2 hold entries.
        val map = IndexedHashMap().apply { presence = intArrayOf(-1, 7, 9); length = 3 }
        val iterator = HashMapIterator().apply {
            this.map = map
            lastReturned = -1
            expectedModCount = map.modCount
            // Starting at index 0, skipEmptySlots passes the empty slot 0 and stops at slot 1.
            skipEmptySlots()
        }
        assertEquals(1, iterator.index)
        // With lastReturned at -1, no element has been returned yet, so remove throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { iterator.remove() }

        // Does what a next() call would: marks slot 1 as returned and moves index to 2.
        iterator.lastReturned = iterator.index++
        iterator.remove()
        // remove marks slot 1 empty, and the iterator's expected count still matches the map's, so
        // the check passes.
        assertEquals(-1, map.presence[1])
        assertTrue(iterator.hasNext())
        iterator.checkForComodification()

        // A removal made on the map directly, not through the iterator, makes the next remove
        // throw ConcurrentModificationException.
        map.removeEntryAt(2)
        assertThrows(ConcurrentModificationException::class.java) { iterator.remove() }
    }

    @Test
    fun collectionFilterTestsMembershipOrRetains() {
        val collection = listOf(1, 2)
        // Modes 0 and 1 give membership here (1 is in, 3 is not). Mode 2 keeps only the
        // collection's elements in the given list and reports whether it changed: it drops 3 and
        // returns true, then returns false.
        assertEquals(true, CollectionFilter(collection, 0).invoke(1))
        assertEquals(false, CollectionFilter(collection, 1).invoke(3))
        val list = mutableListOf(1, 2, 3)
        assertEquals(true, CollectionFilter(collection, 2).invoke(list))
        assertEquals(listOf(1, 2), list)
        assertEquals(false, CollectionFilter(collection, 2).invoke(list))
    }

    @Test
    fun abortFlowExceptionHasNoStackTrace() {
        // Zero frames means the trace is not filled in when the exception is made.
        assertEquals(0, AbortFlowException(FlowOwner()).stackTrace.size)
    }

    @Test
    fun rangeSliderDragHandlerFollowsAMatchingChangeOnly() {
        // PointerSample takes a time and a packed (x, y) position; this change is at time 100 and
        // position (5, 2).
        val changes = mutableListOf(PointerSample(100, PointerSample.pack(5f, 2f)))
        val scope = DragScope(changes, DragVelocityTracker())
        val start = ObjectHolder().apply { value = PointerSample(0, PointerSample.pack(10f, 0f)) }
        val end = FloatHolder()
        val dragging = BooleanHolder()
        val handler = RangeSliderDragHandler(scope, start, end, OffsetProjector(false, false), dragging)

        // Each call with a change present adds the change's position to start: (10, 0) + (5, 2) =
        // (15, 2), then + (15, 4) = (30, 6). end follows the new x (15, then 30), even when the
        // argument is 0.
        assertEquals(true, handler.invoke(15f))
        assertEquals(15f, end.value)
        assertFalse(dragging.value)
        changes[0] = PointerSample(200, PointerSample.pack(15f, 4f))
        assertEquals(true, handler.invoke(0f))
        assertEquals(30f, PointerSample.x((start.value as PointerSample).offset))
        assertEquals(6f, PointerSample.y((start.value as PointerSample).offset))
        assertEquals(30f, end.value)
        assertTrue(dragging.value)
        // The tracker saw (5, 2) at 100 and (15, 4) at 200, so it gives 10 and 2 over 0.1 s, that
        // is 100 and 20 per second.
        assertEquals(100f, scope.velocityTracker.xTracker.velocity())
        assertEquals(20f, scope.velocityTracker.yTracker.velocity())

        changes.clear()
        // With no change in the list, the handler returns false and leaves end and dragging as
        // they were.
        assertEquals(false, handler.invoke(1f))
        assertEquals(30f, end.value)
        assertTrue(dragging.value)
    }
}
