/*
 * Wraps the four-argument WallpaperColors constructor in one static call: primary, secondary and
 * tertiary colors plus a bit mask of color hints.
 */
package com.talbevio.particleslivewallpaper;

import android.app.WallpaperColors;
import android.graphics.Color;

public final /* synthetic */ class LiveWallpaperService$LiveWallpaperEngine$$ExternalSyntheticApiModelOutline2 {
    public static /* synthetic */ WallpaperColors create(Color primaryColor, Color secondaryColor, Color tertiaryColor, int colorHints) {
        return new WallpaperColors(primaryColor, secondaryColor, tertiaryColor, colorHints);
    }
}
