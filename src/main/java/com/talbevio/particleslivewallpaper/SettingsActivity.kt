/*
 * The settings screen for the live wallpaper. SettingsActivity draws edge to edge in the app theme
 * and passes itself as the context, so SettingsActivityView reads and writes the private
 * "settings" preferences file. The view lays out headed groups of rows for colors, motion,
 * particles and system. Each row gets the shared preferences (null in the preview), a key and a
 * default. One remembered flag, changed only by the custom colors toggle, decides whether the
 * per-period rows are composed.
 */
package com.talbevio.particleslivewallpaper

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.talbevio.particleslivewallpaper.ui.theme.ParticlesLiveWallpaperTheme

class SettingsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars; the Scaffold's innerPadding below keeps the
        // rows clear of them.
        enableEdgeToEdge()
        setContent {
            ParticlesLiveWallpaperTheme {
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    SettingsActivityView(Modifier.padding(innerPadding), this)
                }
            }
        }
    }
}

/**
 * The one preferences file that the settings screen writes and the wallpaper reads.
 */
fun getAppPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences("settings", Context.MODE_PRIVATE)

/** Presets of ColorManagerOptions.GetByName, by stored name. */
private val colorSchemeOptions = linkedMapOf(
    "day_night_sky_blue" to "Day and night, sky blue",
    "day_night_green" to "Day and night, green",
    "day_night_pink" to "Day and night, pink",
    "grayscale" to "Grayscale",
    "night" to "Night"
)

/** Colours of ColorManagerOptions.GetColorFromName, by stored name. */
private val colorOptions = listOf(
    "white", "red", "orange", "yellow", "lime", "green", "mint", "cyan", "sky_blue", "blue",
    "lavender", "pink", "salmon_pink", "watermelon"
).associateWith { name -> name.replace('_', ' ').replaceFirstChar { it.uppercase() } }

/**
 * The settings screen: one row for each preference that the wallpaper reads, with the reader's
 * defaults. With no context (the preview) the rows keep their values in memory only.
 */
@Composable
fun SettingsActivityView(modifier: Modifier = Modifier, context: Context? = null) {
    // Keyed on context so the preferences object is fetched once per context rather than on every
    // recomposition; without a context every row gets null.
    val preferences = remember(context) { context?.let { getAppPreferences(it) } }
    // The custom day, dawn and night rows show only while custom colours are on.
    val customColors = remember {
        // Read from storage only when first composed; after that only the toggle's onToggle
        // callback changes it, so the custom rows appear or vanish at once.
        mutableStateOf(preferences?.getBoolean("custom_colors_enabled", false) ?: false)
    }
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        SettingsHeaderView("Colors")
        // The stored value is a map key such as "day_night_sky_blue", and the map's values are
        // only the labels.
        SettingsOptionView(preferences, "colors", "Color scheme", "day_night_sky_blue", colorSchemeOptions)
        SettingsToggleView(
            preferences, "custom_colors_enabled", "Custom colors",
            subtitleOn = "The day, dawn and night colors below",
            subtitleOff = "The color scheme above",
            onToggle = { customColors.value = it }
        )
        // Hiding these rows only removes them from the screen; their stored custom_* values stay
        // in the preferences file.
        if (customColors.value) {
            // With period "day" this writes custom_day_particles (white),
            // custom_day_particles_shuffle (75), custom_day_bg (sky_blue) and
            // custom_day_brightness (90).
            CustomPeriodSettings(preferences, "day", "Day", "white", "sky_blue", 75, 90)
            CustomPeriodSettings(preferences, "dawn", "Dawn", "white", "orange", 50, 75)
            // The last two arguments are shuffle then brightness, so night gets shuffle 50 and
            // brightness 20.
            CustomPeriodSettings(preferences, "night", "Night", "salmon_pink", "blue", 50, 20)
        }
        SettingsHeaderView("Motion")
        SettingsIntSliderView(preferences, "acceleration", "Acceleration", defaultValue = 50)
        SettingsIntSliderView(preferences, "rotation_speed", "Rotation speed", defaultValue = 20)
        SettingsHeaderView("Particles")
        // A default of 0 is used whenever the key has never been stored.
        SettingsIntSliderView(preferences, "space_size", "Space size", defaultValue = 0)
        SettingsIntSliderView(preferences, "particles_density", "Density", defaultValue = 25)
        SettingsHeaderView("System")
        // defaultValue = true makes an unset key count as on, while the custom colors toggle above
        // passes no default.
        SettingsToggleView(
            preferences, "dark_text_support_enabled", "Dark text support",
            subtitleOn = "Light backgrounds ask for dark text",
            subtitleOff = "Text colors are left to the system",
            defaultValue = true
        )
    }
}

/**
 * The custom_<period>_* rows of one part of the day, with ColorManagerOptions.Get's defaults.
 */
@Composable
private fun CustomPeriodSettings(
    preferences: SharedPreferences?,
    period: String,
    title: String,
    particles: String,
    background: String,
    shuffle: Int,
    brightness: Int
) {
    SettingsHeaderView("Custom colors: $title")
    // colorOptions stores keys like "sky_blue" and labels them "Sky blue", because underscores
    // become spaces and the first letter is upper-cased.
    SettingsOptionView(preferences, "custom_${period}_particles", "$title particles", particles, colorOptions)
    SettingsIntSliderView(preferences, "custom_${period}_particles_shuffle", "$title particles shuffle", defaultValue = shuffle)
    SettingsOptionView(preferences, "custom_${period}_bg", "$title background", background, colorOptions)
    SettingsIntSliderView(preferences, "custom_${period}_brightness", "$title brightness", defaultValue = brightness)
}

/**
 * Renders only in the IDE preview, where no activity context exists.
 */
@Preview(showBackground = true)
@Composable
fun SettingsActivityPreview() {
    ParticlesLiveWallpaperTheme(content = `ComposableSingletons$SettingsActivityKt`.settingsActivityViewContent)
}
