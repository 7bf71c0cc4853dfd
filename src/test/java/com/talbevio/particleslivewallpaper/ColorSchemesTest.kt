/*
 * Checks how ColorManagerOptions.Get picks colours from preferences and how DayNightColorManager
 * blends timed colour points. Schedules are built relative to the wall-clock second captured when
 * the test object is made, so the results hold at any time of day.
 */
package com.talbevio.particleslivewallpaper

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ColorSchemesTest {
    private val preferences = getAppPreferences(ApplicationProvider.getApplicationContext())

    /**
     * UpdateNow makes both managers compute their colours for the current moment; each component
     * may differ by at most 1e-4.
     */
    private fun assertSameColors(expected: ColorManager, actual: ColorManager) {
        expected.UpdateNow()
        actual.UpdateNow()
        assertArrayEquals(expected.GetBGColor(), actual.GetBGColor(), 1e-4f)
        assertArrayEquals(expected.GetParticleColors(), actual.GetParticleColors(), 1e-4f)
    }

    @Test
    fun getPicksThePresetByNameOrTheCustomSchedule() {
        val presets = mapOf(
            "day_night_sky_blue" to ColorManagerOptions.DayNightSkyBlue(),
            "day_night_green" to ColorManagerOptions.DayNightGreen(),
            "day_night_pink" to ColorManagerOptions.DayNightPink(),
            "grayscale" to ColorManagerOptions.Grayscale(),
            "night" to ColorManagerOptions.NightSkyBlue(),
            "no_such_scheme" to ColorManagerOptions.Default()
        )
        for ((name, expected) in presets) {
            preferences.edit().putString("colors", name).apply()
            assertSameColors(expected, ColorManagerOptions.Get(preferences))
        }
        // The custom switch overrides the colours name, which is still no_such_scheme from the
        // loop's last entry; with no custom keys set, Get uses these defaults.
        preferences.edit().putBoolean("custom_colors_enabled", true).apply()
        assertSameColors(
            ColorManagerOptions.Custom(
                "white", "sky_blue", 0.75f, 0.9f, "white", "orange", 0.5f, 0.75f, "salmon_pink", "blue", 0.5f, 0.2f
            ),
            ColorManagerOptions.Get(preferences)
        )
        // Each group of four is one period, with its background second and its brightness fourth:
        // custom_dawn_brightness 10 turns the eighth argument into 10 / 100 = 0.1, and
        // custom_night_bg red replaces the tenth.
        preferences.edit().putString("custom_night_bg", "red").putInt("custom_dawn_brightness", 10).apply()
        assertSameColors(
            ColorManagerOptions.Custom(
                "white", "sky_blue", 0.75f, 0.9f, "white", "orange", 0.5f, 0.1f, "salmon_pink", "red", 0.5f, 0.2f
            ),
            ColorManagerOptions.Get(preferences)
        )
    }

    private val now = Calendar.getInstance().run { get(Calendar.HOUR_OF_DAY) * 3600 + get(Calendar.MINUTE) * 60 + get(Calendar.SECOND) }

    /** Points at now + offset seconds (wrapped to the day), added in time order, each of one value. */
    private fun schedule(vararg points: Pair<Int, FloatArray>) = DayNightColorManager().apply {
        // floorMod wraps offsets across midnight, so now 300 with offset -600 gives 86100 (23:55);
        // sorting adds the points in time order.
        for ((time, particles) in points.map { (offset, particles) -> Math.floorMod(now + offset, 86400) to particles }.sortedBy { it.first }) {
            // The seconds split into hour, minute and second, so 45296 gives 12:34:56; the
            // background is three copies of the first particle value.
            AddColorPoint(time / 3600, time / 60 % 60, time % 60, FloatArray(3) { particles[0] }, particles)
        }
    }

    private fun value(value: Float, count: Int = 30) = FloatArray(count) { value }

    /**
     * In the second case the segment from now + 1200 (value 1) to now + 600 on the next day spans
     * 85800 s and now lies 85200 s into it, giving 1 − 85200 / 85800 ≈ 0.007.
     */
    @Test
    fun dayNightBlendsBetweenThePointsAroundNow() {
        // halfway between a point ten minutes ago and one ten minutes ahead
        assertEquals(0.5f, schedule(-600 to value(0f), 600 to value(1f)).GetBGColor()[0], 0.01f)
        // both points ahead: now lies on the segment from the later one round midnight to the earlier
        assertEquals(1 - 85200 / 85800f, schedule(600 to value(0f), 1200 to value(1f)).GetParticleColors()[29], 0.001f)
        // a point with fewer than 30 particle values is dropped, leaving one point for the whole day
        assertEquals(0f, schedule(-600 to value(0f), 600 to value(9f, 29)).GetBGColor()[0], 0f)
    }
}
