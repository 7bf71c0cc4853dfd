/*
 * Holds one fixed composable lambda that renders SettingsActivityView with no arguments.
 */
package com.talbevio.particleslivewallpaper

import androidx.compose.runtime.Composable

object `ComposableSingletons$SettingsActivityKt` {
  internal val settingsActivityViewContent: @Composable () -> Unit = {
    SettingsActivityView()
  }
}
