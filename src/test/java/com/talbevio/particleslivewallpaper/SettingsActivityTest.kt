/*
 * Robolectric tests of the settings rows. SettingsActivityTest drives the real screen and reads
 * back the app preferences, including through ColorManagerOptions.Get, which builds the colour
 * manager from them. SettingsElementsTest renders single rows against a separate preferences file
 * named "elements" or against none. Sliders are found by their SetProgress action, the reset
 * control by its " ⟲ " text, and switches by being toggleable. The checks therefore depend on the
 * order and labels the screen gives these nodes.
 */
package com.talbevio.particleslivewallpaper

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Matches any node that accepts SetProgress; in the activity test the first match is the
 * acceleration slider.
 */
private val sliders = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<SettingsActivity>()

    @Test
    fun settingsScreenStoresWhatTheWallpaperReads() {
        val preferences = getAppPreferences(rule.activity)

        // The value 70 is read back as the int 70, so this slider stores whole numbers under
        // "acceleration".
        rule.onAllNodes(sliders)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(70f) }
        assertEquals(70, preferences.getInt("acceleration", 0))
        // Reset puts the stored value back to 50, after which the reset control is no longer
        // shown.
        rule.onNodeWithText(" ⟲ ").performClick()
        assertEquals(50, preferences.getInt("acceleration", 0))
        rule.onNodeWithText(" ⟲ ").assertDoesNotExist()

        // Picking an option closes the dialog and stores the option's key rather than its label:
        // "Grayscale" is shown, "grayscale" is stored, and ColorManagerOptions maps it to a
        // ConstantColorManager.
        rule.onNodeWithText("Color scheme").performClick()
        rule.onNode(isDialog()).assertExists()
        rule.onNodeWithText("Grayscale").performClick()
        rule.onNode(isDialog()).assertDoesNotExist()
        assertEquals("grayscale", preferences.getString("colors", null))
        assertTrue(ColorManagerOptions.Get(preferences) is ConstantColorManager)

        // The custom colour rows are hidden until the first switch is turned on, and turning it on
        // also stores custom_colors_enabled as true.
        rule.onNodeWithText("Day particles").assertDoesNotExist()
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onNodeWithText("Day particles").assertExists()
        rule.onNodeWithText("Night brightness").assertExists()
        assertTrue(preferences.getBoolean("custom_colors_enabled", false))
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsElementsTest {
    @get:Rule
    val rule = createComposeRule()

    private val preferences = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("elements", Context.MODE_PRIVATE)

    @Test
    fun optionViewFallsBackToItsDefault() {
        // "removed" is not among the options, so the row must fall back to its default "a".
        preferences.edit().putString("stale", "removed").apply()
        rule.setContent {
            Column {
                // A default key missing from the options shows an error text, and clicking it
                // opens no dialog.
                SettingsOptionView(preferences, "broken", "Broken", "missing", mapOf("a" to "Option A"))
                SettingsOptionView(preferences, "stale", "Stale", "a", mapOf("a" to "Option A", "b" to "Option B"))
            }
        }
        rule.onNodeWithText("Error: Default option not found!").performClick()
        rule.onNode(isDialog()).assertDoesNotExist()
        rule.onNodeWithText("Option A").assertExists()
        // Neither row offers a reset, so the fallback to the default counts as being at the
        // default.
        rule.onNodeWithText(" ⟲ ").assertDoesNotExist()
    }

    @Test
    fun floatSliderSnapsToItsStepsAndStores() {
        rule.setContent { SettingsSliderView(preferences, "float", "Float", rangeMax = 10f, steps = 100) }
        // The 0.25 is read as a quarter of the way along: 0.25 × 99 = 24.75 snaps to position 25,
        // and 25/99 scaled by rangeMax gives about 2.525.
        rule.onNode(sliders).performSemanticsAction(SemanticsActions.SetProgress) { it(0.25f) }
        // 100 positions over 0..10: the 26th of them
        assertEquals(25 / 99f * 10f, preferences.getFloat("float", -1f), 1e-6f)
        // The row shows the stored float as Kotlin prints it, unrounded.
        rule.onNodeWithText("${25 / 99f * 10f}").assertExists()
    }

    @Test
    fun withoutPreferencesValuesStayInMemory() {
        // The subtitles are matched by substring, so they may sit inside longer text. With null
        // preferences the reset control still appears after a change and restores Off.
        rule.setContent { SettingsToggleView(null, "toggle", "Toggle", subtitleOn = "On", subtitleOff = "Off") }
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("On", substring = true).assertExists()
        rule.onNodeWithText(" ⟲ ").performClick()
        rule.onNodeWithText("Off", substring = true).assertExists()
    }
}
