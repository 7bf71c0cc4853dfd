/*
 * Supplies background and particle color arrays, with a call to refresh them at once.
 */
package com.talbevio.particleslivewallpaper;

public interface ColorManager {
    public float[] GetBGColor();
    public float[] GetParticleColors();
    public void UpdateNow();
}
