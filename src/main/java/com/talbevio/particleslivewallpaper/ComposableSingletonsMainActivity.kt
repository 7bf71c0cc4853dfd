/*
 * Holds fixed composable lambdas for the main screen's two button labels and for the
 * MainActivityView content that the preview renders.
 */
package com.talbevio.particleslivewallpaper

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$MainActivityKt` {
  /**
   * The RowScope receiver matches the content slot of Button.
   */
  internal val setWallpaperLabel: @Composable RowScope.() -> Unit = {
    Text("Set Wallpaper")
  }

  internal val settingsLabel: @Composable RowScope.() -> Unit = {
    Text("Settings")
  }

  internal val mainActivityViewContent: @Composable () -> Unit = {
    MainActivityView()
  }
}
