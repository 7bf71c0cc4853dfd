package com.talbevio.particleslivewallpaper;

import android.app.WallpaperColors;
import android.graphics.Color;

/**
 * Builds WallpaperColors with three colours and a hint flags value.
 */
public final /* synthetic */ class LiveWallpaperService$LiveWallpaperEngine$$ExternalSyntheticApiModelOutline2 {
    public static /* synthetic */ WallpaperColors create(Color color, Color color2, Color color3, int i) {
        return new WallpaperColors(color, color2, color3, i);
    }
}
