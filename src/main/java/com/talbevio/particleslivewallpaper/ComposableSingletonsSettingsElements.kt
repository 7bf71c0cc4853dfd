package com.talbevio.particleslivewallpaper

import androidx.compose.runtime.Composable

/**
 * Both lambdas are built once on first access and reused wherever referenced.
 */
object `ComposableSingletons$SettingsElementsKt` {
  // Empty composable content
  internal val `lambda$1755717983`: @Composable () -> Unit = {
  }

  // Empty composable content
  internal val `lambda$_1697336342`: @Composable () -> Unit = {
  }
}
