/*
 * Shows the app's launch screen, with a three-colour title and two buttons. One button opens the
 * system live wallpaper preview for LiveWallpaperService, and the other opens SettingsActivity.
 * MainActivity sets the Compose content inside the theme and a Scaffold, and passes itself as the
 * Context that both click handlers need to start activities. MainActivityView takes that Context
 * as nullable so the preview can render the screen without one; with null, both buttons do
 * nothing. The button labels come from the shared lambdas in the singleton object.
 */
package com.talbevio.particleslivewallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talbevio.particleslivewallpaper.ui.theme.ParticlesLiveWallpaperTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is called before setContent so the content draws behind the system bars; the
        // Scaffold's innerPadding then keeps the view clear of them.
        enableEdgeToEdge()
        setContent {
            ParticlesLiveWallpaperTheme {
                // Passing the activity itself as the Context lets startActivity run without a
                // new-task flag.
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    MainActivityView(Modifier.padding(innerPadding), this)
                }
            }
        }
    }
}

@Composable
fun MainActivityView(modifier: Modifier = Modifier, context: Context? = null) {
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    )
    {
        // The Column is centred inside the full-size Box, so the title and buttons sit in the
        // middle of the screen.
        Column(
            modifier = modifier
                .padding(horizontal = 10.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The colours are 0–255 RGB components at full opacity, while the last word uses
                // onSurface so it follows the light or dark theme.
                Text(
                    text = "Particles",
                    color = Color(0, 220, 200),
                    fontSize = 30.sp
                )
                Text(
                    text = "Live",
                    color = Color(255, 0, 100),
                    fontSize = 30.sp
                )
                Text(
                    text = "Wallpaper",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 30.sp
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Keying remember on context keeps the same click lambda across recompositions and
            // builds a new one only when the context changes.
            val onChangeWallpaper = remember(context) {
                {
                    if (context != null) {
                        // This system action opens the live wallpaper preview, and the extra
                        // preselects this app's LiveWallpaperService so the user can apply it
                        // there.
                        val intent = Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
                        intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            ComponentName(context, LiveWallpaperService::class.java)
                        )
                        context.startActivity(intent)
                    }
                }
            }
            Button(
                onClick = onChangeWallpaper,
                content = `ComposableSingletons$MainActivityKt`.setWallpaperLabel
            )
            // This uses the same null guard as the wallpaper handler, so without a context the tap
            // is ignored.
            val onOpenSettings = remember(context) {
                {
                    if (context != null) {
                        val intent = Intent(context, SettingsActivity::class.java)
                        context.startActivity(intent)
                    }
                }
            }
            Button(
                onClick = onOpenSettings,
                content = `ComposableSingletons$MainActivityKt`.settingsLabel
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun MainActivityPreview() {
    // The shared content calls MainActivityView with no context, so the buttons in the preview do
    // nothing.
    ParticlesLiveWallpaperTheme(content = `ComposableSingletons$MainActivityKt`.mainActivityViewContent)
}
