/*
 * Compose rows for a settings screen, each bound to one SharedPreferences key. The toggle, option,
 * float-slider and int-slider views each read their stored value once into remembered state. They
 * update that state on user input and write it back with apply. Each passes a title, subtitle,
 * trailing content and an optional reset action to SettingsItemView, which draws the shared row
 * layout. A reset action is supplied only while the current value differs from its default, so the
 * reset glyph shows only then, and a null preferences object keeps every value in memory only.
 */
package com.talbevio.particleslivewallpaper

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlin.math.roundToInt

/**
 * Common file of all components in settings screen.
 */

@Composable
fun SettingsHeaderView(text: String) =
    Row(
        Modifier
            .fillMaxWidth()
            .padding(16.dp, 16.dp, 16.dp, 0.dp),
        Arrangement.Start, Alignment.CenterVertically
    ) {
        Text(
            text = text,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )
    }

/**
 * Shows a Switch bound to a Boolean preference and picks subtitleOn or subtitleOff from the
 * current state; onToggle runs after each write, for user flips and for resets alike, so callers
 * see every change to the stored value.
 */
@Composable
fun SettingsToggleView(
    preferences: SharedPreferences?,
    key: String,
    title: String,
    subtitleOn: String = "",
    subtitleOff: String = "",
    defaultValue: Boolean = false,
    onToggle: (Boolean) -> Unit = {}
) {
    // remember has no keys, so the preference is read only when this view first enters
    // composition; later writes to the same key from elsewhere are not picked up while it stays
    // composed.
    val isChecked = remember {
        mutableStateOf(
            preferences?.getBoolean(key, defaultValue) ?: defaultValue
        )
    }
    SettingsItemView(
        title = title,
        subtitle = if (isChecked.value) subtitleOn else subtitleOff,
        content = {
            Switch(
                checked = isChecked.value,
                onCheckedChange = {
                    isChecked.value = it
                    preferences?.edit()?.putBoolean(key, it)?.apply()
                    onToggle(it)
                }
            )
        },
        onReset = if (
            isChecked.value == defaultValue
        ) null else {
            {
                // Reset runs the same steps as a user flip, in the same order (state, stored
                // value, callback); once isChecked equals defaultValue, onReset becomes null and
                // the glyph disappears on recomposition.
                isChecked.value = defaultValue
                preferences?.edit()?.putBoolean(key, defaultValue)?.apply()
                onToggle(defaultValue)
            }
        }
    )
}

/**
 * options maps stored keys to display labels; the row shows the label of the current key, and
 * picking an entry in the dialog stores its key, not its label.
 */
@Composable
fun SettingsOptionView(
    preferences: SharedPreferences?,
    key: String,
    title: String,
    defaultOption: String,
    options: Map<String, String>
) {
    // defaultOption must be one of the option keys; otherwise the row shows only an error
    // subtitle, with no dialog and no reset, because there would be no valid value to fall back
    // to.
    if (!options.containsKey(defaultOption)) {
        SettingsItemView(
            title = title,
            subtitle = "Error: Default option not found!"
        )
        return
    }
    val showOptionsDialog = remember { mutableStateOf(false) }
    // A stored key that is no longer in options is replaced by defaultOption in state only; the
    // preference keeps the old key until the user picks an option or resets.
    val optionValue = remember {
        mutableStateOf(
            preferences?.getString(key, defaultOption) ?: defaultOption
        ).apply {
            if (!options.containsKey(value)) {
                value = defaultOption
            }
        }
    }
    Box(Modifier.wrapContentSize(Alignment.TopStart)) {
        SettingsItemView(
            title = title,
            subtitle = options[optionValue.value] ?: "",
            onClick = { showOptionsDialog.value = true },
            onReset = if (
                optionValue.value == defaultOption
            ) null else {
                {
                    optionValue.value = defaultOption
                    preferences?.edit()?.putString(key, defaultOption)?.apply()
                }
            }
        )
        // Disabled dropdown variant; the dialog below is used instead
        if (false) {
            DropdownMenu(
                expanded = showOptionsDialog.value,
                onDismissRequest = {
                    showOptionsDialog.value = false
                }
            ) {
                for ((optionKey, optionString) in options) {
                    DropdownMenuItem(
                        text = {
                            Text(optionString)
                        },
                        onClick = {
                            optionValue.value = optionKey
                            showOptionsDialog.value = false
                            preferences?.edit()?.putString(key, optionKey)?.apply()
                        }
                    )
                }
            }
        }
    }
    // The dialog is composed only while showOptionsDialog is true; dismissing it clears the flag
    // without changing the value.
    if (showOptionsDialog.value) {
        Dialog(
            onDismissRequest = {
                showOptionsDialog.value = false
            },
        ) {
            Box(
                Modifier.padding(32.dp, 48.dp)
            ) {
                Column(
                    Modifier.background(
                        color = MaterialTheme.colorScheme.surface,
                        shape = RoundedCornerShape(16.dp)
                    )
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 24.sp
                    )
                    Column(
                        Modifier
                            .verticalScroll(rememberScrollState())
                            .padding(8.dp)
                    ) {
                        // Entries appear in the map's own iteration order.
                        options.forEach { (optionKey, optionString) ->
                            Box(
                                Modifier
                                    .clickable {
                                        // One tap sets the state, closes the dialog and persists
                                        // the chosen key.
                                        optionValue.value = optionKey
                                        showOptionsDialog.value = false
                                        preferences?.edit()?.putString(key, optionKey)?.apply()
                                    }
                                    .padding(8.dp)
                            ) {
                                Text(
                                    text = optionString,
                                    fontSize = 16.sp,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(8.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Float slider where steps counts all selectable positions, both ends included; the Slider itself
 * runs over 0..1, and that position is scaled into rangeMin..rangeMax.
 */
@Composable
fun SettingsSliderView(
    preferences: SharedPreferences?,
    key: String,
    title: String,
    subtitle: String = "",
    defaultValue: Float = 0F,
    rangeMin: Float = 0F,
    rangeMax: Float = 1F,
    steps: Int = 100
) {
    val sliderValue = remember {
        mutableFloatStateOf(
            value = preferences?.getFloat(key, defaultValue) ?: defaultValue
        )
    }
    // Maps the current value into the slider's 0..1 position
    val calculateSliderPosition = remember(rangeMin, rangeMax) {
        {
            ((sliderValue.floatValue - rangeMin) / (rangeMax - rangeMin)).coerceIn(0F, 1F)
        }
    }
    // The first position comes from the stored value; coerceIn clamps a stored value outside the
    // range to an end of the track, while the number shown keeps the stored value until the slider
    // moves.
    val sliderPosition = remember {
        mutableFloatStateOf(calculateSliderPosition())
    }
    SettingsItemView(
        title = title,
        subtitle = subtitle,
        content = {
            Text(text = "${sliderValue.floatValue}", fontSize = 24.sp)
        },
        bottomContent = {
            Row(
                modifier = Modifier
                    .padding(24.dp, 0.dp)
            ) {
                // Slider's steps counts only interior stops, so steps - 2 yields steps positions
                // overall (98 interior stops for the default 100). The preference is written once,
                // when the drag ends, not on every change.
                Slider(
                    sliderPosition.floatValue,
                    {
                        sliderPosition.floatValue = it
                        // Snaps the position to one of steps evenly spaced values: for rangeMin 0,
                        // rangeMax 10, steps 100 and it 0.25, (0.25 * 99).roundToInt() is 25
                        // (24.75 rounds up), so the value is 25 / 99 * 10 ≈ 2.525.
                        sliderValue.floatValue =
                            rangeMin + (it * (steps - 1)).roundToInt() /
                            (steps - 1).toFloat() * (rangeMax - rangeMin)
                    },
                    Modifier.padding(8.dp, 0.dp),
                    steps = steps - 2,
                    onValueChangeFinished = {
                        preferences?.edit()?.putFloat(key, sliderValue.floatValue)?.apply()
                    }
                )
            }
        },
        onReset = if (
            sliderValue.floatValue == defaultValue
        ) null else {
            {
                // calculateSliderPosition reads sliderValue when called, so it has to run after
                // the value is set back to defaultValue, or the thumb would stay at the old
                // position.
                sliderValue.floatValue = defaultValue
                sliderPosition.floatValue = calculateSliderPosition()
                preferences?.edit()?.putFloat(key, defaultValue)?.apply()
            }
        }
    )
}

/**
 * Integer slider whose track spans rangeMin..rangeMax directly, with one stop per integer.
 */
@Composable
fun SettingsIntSliderView(
    preferences: SharedPreferences?,
    key: String,
    title: String,
    subtitle: String = "",
    defaultValue: Int = 0,
    rangeMin: Int = 0,
    rangeMax: Int = 100
) {
    val sliderValue = remember {
        mutableIntStateOf(
            value = preferences?.getInt(key, defaultValue) ?: defaultValue
        )
    }
    SettingsItemView(
        title = title,
        subtitle = subtitle,
        content = {
            Text(text = "${sliderValue.intValue}", fontSize = 24.sp)
        },
        bottomContent = {
            Row(
                modifier = Modifier
                    .padding(24.dp, 0.dp)
            ) {
                // rangeMax - rangeMin - 1 interior stops give one position per integer, e.g. 99
                // stops and 101 positions for 0..100; roundToInt turns the float back into the Int
                // that is stored when the drag ends.
                Slider(
                    sliderValue.intValue.toFloat(),
                    {
                        sliderValue.intValue = it.roundToInt()
                    },
                    Modifier.padding(8.dp, 0.dp),
                    valueRange = rangeMin.toFloat()..rangeMax.toFloat(),
                    steps = rangeMax - rangeMin - 1,
                    onValueChangeFinished = {
                        preferences?.edit()?.putInt(key, sliderValue.intValue)?.apply()
                    }
                )
            }
        },
        onReset = if (
            sliderValue.intValue == defaultValue
        ) null else {
            {
                // The thumb is drawn straight from sliderValue here, so resetting the value alone
                // moves it back.
                sliderValue.intValue = defaultValue
                preferences?.edit()?.putInt(key, defaultValue)?.apply()
            }
        }
    )
}

/**
 * This is the basic layout of a settings item.
 */
@Composable
fun SettingsItemView(
    title: String,
    subtitle: String = "",
    content: @Composable (() -> Unit) = `ComposableSingletons$SettingsElementsKt`.emptyContent,
    bottomContent: @Composable (() -> Unit) = `ComposableSingletons$SettingsElementsKt`.emptyBottomContent,
    onClick: () -> Unit = {},
    onReset: (() -> Unit)? = null
) = Column(
    Modifier
        .fillMaxWidth()
        .padding(0.dp)
) {
    // The whole row is clickable with onClick, which is a no-op by default.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(0.dp)
            .clickable(onClick = onClick),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically
    ) {
        // weight(1F) gives the title column the leftover width, keeping the reset glyph and the
        // content at the right edge.
        Column(
            Modifier
                .padding(16.dp)
                .weight(1F)
        ) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 24.sp
            )
            // An empty subtitle drops the second line rather than leaving blank space.
            if (subtitle.isNotEmpty()) {
                Text(
                    text = subtitle,
                    fontSize = 14.sp
                )
            }
        }
        // The reset box has its own clickable, so a tap on the glyph runs onReset and not the
        // row's onClick.
        if (onReset != null) {
            Box(
                Modifier
                    .padding(16.dp)
                    .clickable(onClick = onReset)
            ) {
                Text(
                    text = " ⟲ ",
                    fontSize = 16.sp
                )
            }
        }
        Box(Modifier.padding(16.dp)) {
            content()
        }
    }
    // bottomContent sits below the row, outside its clickable area; the sliders put their track
    // here.
    bottomContent()
}

/**
 * Preview entry that renders SettingsActivityPreview in the IDE.
 */
@Composable
@Preview
fun SettingsElementsActivityPreview() = SettingsActivityPreview()
