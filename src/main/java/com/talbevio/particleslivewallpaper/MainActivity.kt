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

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content now draws behind the system bars.
        enableEdgeToEdge()
        setContent {
            ParticlesLiveWallpaperTheme {
                // Passing innerPadding to MainActivityView keeps its content out from under those
                // bars.
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    MainActivityView(Modifier.padding(innerPadding), this)
                }
            }
        }
    }
}
