/*
 * Robolectric tests of the app's two screens. MainActivityTest finds the title words and buttons
 * in the running activity, clicks Settings and then Set Wallpaper, and reads the intents they
 * start from the activity's shadow in click order. MainActivityPreviewTest renders the two preview
 * composables in the rule's own host activity. It checks that their clicks start nothing and write
 * no app preference.
 */
package com.talbevio.particleslivewallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun mainScreenShowsTitleAndStartsSettingsAndWallpaperChooser() {
        // Text matching is on whole strings, so "Wallpaper" must be a node of its own, apart from
        // "Set Wallpaper".
        listOf("Particles", "Live", "Wallpaper", "Set Wallpaper").forEach { rule.onNodeWithText(it).assertExists() }
        // The shadow queues every started intent, and each nextStartedActivity call takes the
        // oldest one, so the checks below follow the click order.
        val activity = shadowOf(rule.activity)

        rule.onNodeWithText("Settings").performClick()
        assertEquals(SettingsActivity::class.java.name, activity.nextStartedActivity.component!!.className)

        rule.onNodeWithText("Set Wallpaper").performClick()
        val chooser = activity.nextStartedActivity
        // The string equals WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, and the extra must name
        // this app's LiveWallpaperService as the component to show.
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", chooser.action)
        val wallpaper = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java)
        assertEquals(LiveWallpaperService::class.java.name, wallpaper!!.className)
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityPreviewTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun previewRendersWithoutContextAndItsButtonsStartNothing() {
        rule.setContent { MainActivityPreview() }
        rule.onNodeWithText("Set Wallpaper").performClick()
        rule.onNodeWithText("Settings").performClick()
        // Intents started from the previews would be queued on the application's shadow, so null
        // here means neither click started one.
        assertNull(shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity)
    }

    @Test
    fun settingsPreviewRendersWithoutContextAndItsPicksStoreNothing() {
        rule.setContent { SettingsElementsActivityPreview() }
        rule.onNodeWithText("Color scheme").performClick()
        rule.onNodeWithText("Grayscale").performClick()
        rule.onNodeWithText("Grayscale").assertExists()
        // An empty map shows the pick stayed in composition state and never reached the app
        // preferences.
        assertEquals(0, getAppPreferences(ApplicationProvider.getApplicationContext()).all.size)
    }
}
