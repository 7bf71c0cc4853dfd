package com.talbevio.particleslivewallpaper

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import com.talbevio.particleslivewallpaper.ui.theme.ParticlesLiveWallpaperTheme

class SettingsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars. The Scaffold's innerPadding below keeps the
        // settings view clear of them.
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
