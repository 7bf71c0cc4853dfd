/*
 * Robolectric tests of two helpers. The first sends an event through ViewEventHandler with
 * argument 0 and sees it reach the parent's requestSendAccessibilityEvent. It then shows
 * readHandler reading a TrackedNode again when state it read changes, but only for a node in its
 * registry. The second builds a DialogComposableLambda around plain text, invokes it inside
 * setContent, and expects that text to appear in a dialog window.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.window.DialogProperties
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnnamedAndroidTest {
    @get:Rule
    val rule = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun viewEventHandlerForwardsEventsAndObservesTrackedNodes() {
        var forwarded: AccessibilityEvent? = null
        // The parent keeps the event instead of passing it on, so the test sees exactly what was
        // forwarded.
        val parent = object : FrameLayout(context) {
            override fun requestSendAccessibilityEvent(child: View, event: AccessibilityEvent): Boolean {
                forwarded = event
                return true
            }
        }
        // The view is added to a parent, since a view forwards accessibility events through its
        // parent.
        val helper = ViewAccessibilityHelper(ObservedView(context).also { parent.addView(it) })
        val event = AccessibilityEvent()
        assertEquals(true, ViewEventHandler(helper, 0).invoke(event))
        assertSame(event, forwarded)

        val state = mutableStateOf(1)
        var reads = 0
        val registry = mutableListOf<TrackedNode>()
        // Each read bumps the counter and reads state.value, which is the dependency the observer
        // tracks.
        val node = TrackedNode(registry) { reads++; state.value }
        registry += node
        helper.readHandler.invoke(node)
        assertEquals(1, reads)
        // Applying the write in a mutable snapshot makes the observed read run again, so reads
        // goes from 1 to 2.
        Snapshot.withMutableSnapshot { state.value = 2 }
        assertEquals(2, reads)

        // This node is never added to registry, so readHandler does not read it and reads stays at
        // 2.
        val removed = TrackedNode(registry) { reads++; state.value }
        helper.readHandler.invoke(removed)
        assertEquals(2, reads)
    }

    @Test
    fun dialogComposableLambdaShowsTheDialogContent() {
        val content: @Composable () -> Unit = { Text("In the dialog") }
        // A composable lambda with no parameters is called with a Composer and an Int, the shape
        // DialogComposableLambda takes; hence the cast.
        @Suppress("UNCHECKED_CAST")
        val dialog = DialogComposableLambda({}, DialogProperties(), content as Function2<Composer, Int, Unit>, 0, 0)
        // invoke gets the current composer, so the dialog joins the test's composition.
        rule.setContent { dialog.invoke(currentComposer, 0) }
        rule.onNode(isDialog()).assertExists()
        rule.onNodeWithText("In the dialog").assertExists()
    }
}
