package com.talbevio.particleslivewallpaper

import androidx.compose.runtime.Composable

/**
 * Both lambdas are built once on first access and reused wherever referenced.
 */
object `ComposableSingletons$SettingsElementsKt` {
  // Empty composable content
  internal val emptyContent: @Composable () -> Unit = {
  }

  // Empty composable content
  internal val emptyBottomContent: @Composable () -> Unit = {
  }
}
