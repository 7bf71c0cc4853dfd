/*
 * Drives LiveWallpaperService on Robolectric as the system and the GL thread would, with
 * RecordingGLES20 recording the GL calls. start() builds the service, reports GL ES 2.0 and adds
 * the rotation-vector and linear-acceleration sensors before it creates the engine. The tests then
 * call the renderer's surface and frame callbacks directly, send sensor events through the shadow
 * SensorManager, and change preferences to see the running renderer follow them. reset() clears
 * the shadow's recorded state and destroy() destroys any engine that start() made.
 */
package com.talbevio.particleslivewallpaper

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.app.WallpaperColors
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.service.wallpaper.WallpaperService
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingGLES20::class])
class LiveWallpaperTest {
    private lateinit var service: LiveWallpaperService
    private lateinit var engine: WallpaperService.Engine
    private lateinit var renderer: LiveWallpaperRenderer
    /**
     * Lazy because service exists only after start(); the shadow's sensors and listeners belong to
     * this service's SensorManager.
     */
    private val sensorManager by lazy { service.getSystemService(SensorManager::class.java)!! }
    private val sensors by lazy { shadowOf(sensorManager) }
    /**
     * Values written before start() are seen by the engine from its creation; values written after
     * it test live changes.
     */
    private val preferences = getAppPreferences(ApplicationProvider.getApplicationContext())

    /** The wallpaper as the system starts it, on a device with GL ES 2.0 and both sensors. */
    private fun start() {
        service = Robolectric.buildService(LiveWallpaperService::class.java).create().get()
        // reqGlEsVersion 0x20000 holds version 2.0 with the major number in the high 16 bits;
        // without it the engine holds no renderer.
        shadowOf(service.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION))
        engine = service.onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        // Renderer is a private field of the engine, so it is read by reflection.
        renderer = engine.javaClass.getDeclaredField("Renderer").apply { isAccessible = true }.get(engine) as LiveWallpaperRenderer
    }

    /** What the GL thread calls: surface created and sized, then a frame. */
    private fun drawFrames() {
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 1080, 1920)
        Thread.sleep(20)
        renderer.onDrawFrame(null)
    }

    /**
     * Delivers the values to each listener of the default sensor of that type; the null assertion
     * fails unless start() added that sensor.
     */
    private fun event(type: Int, vararg values: Float) = sensors.sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensorManager.getDefaultSensor(type)!!)
            .setValues(values).build()
    )

    /** White backgrounds at full brightness: a light background at every time of day. */
    private fun lightCustomColors() {
        val editor = preferences.edit().putBoolean("custom_colors_enabled", true)
        for (period in listOf("day", "dawn", "night")) {
            editor.putString("custom_${period}_bg", "white").putInt("custom_${period}_brightness", 100)
        }
        editor.apply()
    }

    @Before
    fun reset() {
        // RecordingGLES20 keeps its state in static fields, so each test starts with no compile
        // failure and no recorded draws.
        RecordingGLES20.failCompile = false
        RecordingGLES20.draws.clear()
    }

    @After
    fun destroy() {
        // Only tests that called start() set engine; where a test already destroyed it, a second
        // onDestroy follows.
        if (this::engine.isInitialized) engine.onDestroy()
    }

    @Test
    fun wallpaperDrawsFollowsSensorsAndReleasesThem() {
        preferences.edit().putInt("space_size", 50).putInt("particles_density", 50).apply()
        lightCustomColors()
        start()
        engine.onVisibilityChanged(true)
        drawFrames()
        assertNotEquals(0, renderer.ParticleProgram)
        // Size 50 and density 50 give 7 × 1500 = 10500 particles with 6 indices each, 63000 in
        // all.
        assertEquals(7 * 1500, renderer.NumberOfParticles)
        assertEquals(6 * 7 * 1500, renderer.IndicesCount)
        val background = ColorManagerOptions.Get(preferences).apply { UpdateNow() }.GetBGColor()
        // background + 1f appends alpha 1 to the RGB background, matching the four clear-colour
        // components.
        assertArrayEquals(background + 1f, RecordingGLES20.clearColor, 1e-3f)

        // a quarter turn about z, and a push along x
        event(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, 0.70710677f, 0.70710677f)
        event(Sensor.TYPE_LINEAR_ACCELERATION, 3f, 0f, 0f)
        Thread.sleep(20)
        renderer.onDrawFrame(null)
        // The identity would keep [0] at 1 and [3] at 0; the quarter turn changes both.
        assertTrue(renderer.RotationMatrix[3] > 0f && renderer.RotationMatrix[0] < 1f)
        assertTrue(renderer.CameraPosition.any { it != 0f })

        val listeners = listOf(renderer.RotationSensorEventListener, renderer.AccelerationSensorEventListener)
        // Hiding the wallpaper unregisters both listeners, showing it registers them again, and
        // destroy unregisters them.
        engine.onVisibilityChanged(false)
        assertTrue(listeners.none { sensors.hasListener(it) })
        engine.onVisibilityChanged(true)
        assertTrue(listeners.all { sensors.hasListener(it) })
        engine.onDestroy()
        assertTrue(listeners.none { sensors.hasListener(it) })
        preferences.edit().putInt("acceleration", 100).apply()
        // A running renderer takes 2 for acceleration 100, as in
        // preferenceChangeReachesTheRunningRenderer; staying at 1 shows that it no longer follows
        // preferences after destroy.
        assertEquals(1f, renderer.Acceleration)
    }

    @Test
    fun largestSpaceDrawsEveryParticleFromItsOwnVertices() {
        preferences.edit().putInt("space_size", 100).putInt("particles_density", 100).apply()
        start()
        drawFrames()
        // The largest size and density reach 20000 particles of 4 vertices each, 80000 vertices in
        // all.
        assertEquals(20000, renderer.NumberOfParticles)
        // each 16-bit index, read from its draw's offset, counts from that draw's first vertex
        val drawn = RecordingGLES20.draws.flatMap { (count, indexOffset, vertexOffset) ->
            (0 until count).map { (renderer.ParticleTriangleIndicesBuffer.get(indexOffset / 2 + it).toInt() and 0xffff) + vertexOffset / 12 }
        }
        // 80000 vertices exceed the 65536 that a 16-bit index can reach, so draws carry a vertex
        // byte offset; indexOffset / 2 turns bytes into indices and vertexOffset / 12 into
        // vertices, giving each index's absolute vertex.
        assertEquals(renderer.IndicesCount, drawn.size)
        // Every vertex below 80000 occurs, so no particle is left out of the draws.
        assertEquals(4 * 20000, drawn.toSet().count { it < 4 * 20000 })
    }

    @Test
    fun preferenceChangeReachesTheRunningRenderer() {
        start()
        drawFrames()
        preferences.edit().putInt("acceleration", 100).putString("colors", "grayscale").apply()
        // Acceleration 100 becomes 2 and grayscale becomes a ConstantColorManager without
        // restarting the engine.
        assertEquals(2f, renderer.Acceleration)
        assertTrue(renderer._ColorManager is ConstantColorManager)
    }

    @Test
    fun computedColorsGiveTheBackgroundAndTheDarkTextHint() {
        start()
        preferences.edit().putString("colors", "grayscale").apply()
        val dark = engine.onComputeColors()!!
        // Grayscale's black background becomes the primary colour, and a dark background sets no
        // dark-text hint.
        assertEquals(Color.valueOf(0f, 0f, 0f), dark.primaryColor)
        assertEquals(0, dark.colorHints)
        lightCustomColors()
        // White backgrounds at full brightness make the engine ask for dark text.
        assertEquals(WallpaperColors.HINT_SUPPORTS_DARK_TEXT, engine.onComputeColors()!!.colorHints)
        preferences.edit().putBoolean("dark_text_support_enabled", false).apply()
        // dark_text_support_enabled false drops the hint even over a light background.
        assertEquals(0, engine.onComputeColors()!!.colorHints)
    }

    @Test
    fun shaderErrorsArePostedAndTheFirstIsCopied() {
        RecordingGLES20.failCompile = true
        start()
        renderer.onSurfaceCreated(null, null)
        assertEquals(0, renderer.ParticleProgram)
        renderer.ReportError("second")
        val posted = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications
        // The failed compile posts the first notification and ReportError the second; only the
        // first text goes to the clipboard.
        assertEquals(
            listOf("First error (copied to clipboard)", "Error"),
            posted.map { it.extras.getString(Notification.EXTRA_TITLE) }
        )
        val clip = service.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.startsWith("Particles vertex shader compilation failed."))
    }

    @Test
    fun withoutGlEs2TheEngineRunsNoRenderer() {
        // No device configuration is set, so the engine has no renderer; its visibility and
        // destroy calls must still not throw.
        val engine = Robolectric.buildService(LiveWallpaperService::class.java).create().get().onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        assertNull(engine.javaClass.getDeclaredField("Renderer").apply { isAccessible = true }.get(engine))
        engine.onVisibilityChanged(true)
        engine.onVisibilityChanged(false)
        engine.onDestroy()
    }

    @Test
    fun outlineBuildsWallpaperColors() {
        // create builds WallpaperColors from primary, secondary and tertiary colours and hints,
        // which the assertions read back unchanged.
        val colors = `LiveWallpaperService$LiveWallpaperEngine$$ExternalSyntheticApiModelOutline2`.create(
            Color.valueOf(Color.RED), Color.valueOf(Color.GREEN), Color.valueOf(Color.BLUE), WallpaperColors.HINT_SUPPORTS_DARK_TEXT
        )
        assertEquals(
            listOf(Color.RED, Color.GREEN, Color.BLUE).map { Color.valueOf(it) },
            listOf(colors.primaryColor, colors.secondaryColor, colors.tertiaryColor)
        )
        assertEquals(WallpaperColors.HINT_SUPPORTS_DARK_TEXT, colors.colorHints)
    }
}
