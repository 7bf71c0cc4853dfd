package com.talbevio.particleslivewallpaper

import android.app.Activity
import android.app.ActivityManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric, doing the Android system's part: launches MainActivity as the
 * home screen does, prints what each screen shows and saves it as target/screen-N.png. Given
 * -Dtap=text1,text2,... it taps those texts in turn (a row that holds a switch on its switch);
 * `Title=N` sets the slider under the row Title to N, and `back` presses the back key. An activity a
 * tap starts is opened the same way, and the live-wallpaper chooser intent is played with the GL
 * thread's calls to the renderer.
 * Run it with `mvn -q -Pstart test -Dtap=Settings` (see README.md).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
class Start {
    private var screens = 0
    private val covered = mutableListOf<View>() // the windows of the activities under the current one

    @Test
    fun run() {
        val stack = mutableListOf<ActivityController<out Activity>>(Robolectric.buildActivity(MainActivity::class.java).setup())
        show(stack.last().get())
        for (tap in System.getProperty("tap", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> tap \"$tap\"")
            val activity = stack.last().get()
            if (tap == "back") {
                // the back key; once the activity on top finishes, the system destroys it and
                // brings back the one below
                for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                    activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
                }
                idle()
                if (activity.isFinishing) {
                    stack.removeAt(stack.lastIndex).pause().stop().destroy()
                    if (stack.isEmpty()) return println("== the app is closed")
                    covered -= stack.last().get().window.decorView
                    stack.last().restart().resume()
                }
                show(stack.last().get())
                continue
            }
            val title = tap.substringBefore('=')
            val node = roots().firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode, title) }
                ?: error("no \"$title\" on the screen")
            if ('=' in tap) {
                // Title=N: the slider under that row, set as when a drag ends there
                val rows = node.parent!!.children
                val slider = rows.getOrNull(rows.indexOfFirst { it.id == node.id } + 1)
                    ?.let { find(it) { config -> SemanticsActions.SetProgress in config } }
                    ?: error("no slider under \"$title\"")
                slider.config[SemanticsActions.SetProgress].action!!.invoke(tap.substringAfter('=').toFloat())
            } else {
                // a row that holds a switch is tapped on its switch, as a finger on it would
                val switch = node.children.firstNotNullOfOrNull { find(it) { config -> SemanticsProperties.ToggleableState in config } }
                (switch ?: node).config[SemanticsActions.OnClick].action!!.invoke()
            }
            idle()
            val started = shadowOf(activity).nextStartedActivity
            when {
                started == null -> show(activity)
                started.action == "android.service.wallpaper.CHANGE_LIVE_WALLPAPER" -> playWallpaperChooser(
                    started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java)!!
                )
                else -> {
                    val activityClass = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
                    covered += activity.window.decorView
                    stack.last().pause().stop()
                    stack += Robolectric.buildActivity(activityClass, started).setup()
                    show(stack.last().get())
                }
            }
        }
    }

    /** Frames pass; in each, Compose lays out what changed, as a device's draw pass would. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun idle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        roots().forEach { it.measureAndLayoutForTest() }
    }

    private fun roots(): List<RootForTest> {
        val windows = WindowManagerGlobal.getInstance()
        return windows.viewRootNames.map { windows.getRootView(it) }.filter { it !in covered }.mapNotNull { composeRoot(it) }
    }

    private fun composeRoot(view: View): RootForTest? = view as? RootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }

    private fun texts(config: SemanticsConfiguration) = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun find(node: SemanticsNode, text: String): SemanticsNode? =
        find(node) { text in texts(it) && SemanticsActions.OnClick in it }

    private fun find(node: SemanticsNode, matches: (SemanticsConfiguration) -> Boolean): SemanticsNode? =
        if (matches(node.config)) node else node.children.firstNotNullOfOrNull { find(it, matches) }

    private fun printTree(node: SemanticsNode, depth: Int) {
        val line = texts(node.config).joinToString(" | ")
        if (line.isNotEmpty()) println("  ".repeat(depth) + line + if (SemanticsActions.OnClick in node.config) "  [tap]" else "")
        node.children.forEach { printTree(it, if (line.isEmpty()) depth else depth + 1) }
    }

    private fun show(activity: Activity) {
        idle()
        println("== ${activity.javaClass.simpleName}")
        roots().forEach { printTree(it.semanticsOwner.rootSemanticsNode, 1) }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screen-${++screens}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }

    /** The chooser's part: the named service's engine on a GL ES 2.0 device, then the GL thread's. */
    private fun playWallpaperChooser(component: ComponentName) {
        println("== live wallpaper chooser: ${component.className}")
        val serviceClass = Class.forName(component.className).asSubclass(WallpaperService::class.java)
        val service = Robolectric.buildService(serviceClass).create().get()
        val activityManager = service.getSystemService(ActivityManager::class.java)
        shadowOf(activityManager).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val engine = service.onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        engine.onVisibilityChanged(true)
        val renderer = engine.javaClass.getDeclaredField("Renderer").apply { isAccessible = true }
            .get(engine) as LiveWallpaperRenderer
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 1080, 2340)
        repeat(5) { renderer.onDrawFrame(null); Thread.sleep(16) }
        println("  particles: ${renderer.NumberOfParticles} (${renderer.IndicesCount} indices)")
        println("  background: ${renderer._ColorManager.GetBGColor().joinToString()}")
        println("  wallpaper colors: ${engine.onComputeColors()}")
        engine.onVisibilityChanged(false)
        engine.onDestroy()
    }
}
