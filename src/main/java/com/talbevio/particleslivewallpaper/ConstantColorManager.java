/*
 * Returns fixed colors: it keeps the arrays it is given and returns those same references on every
 * call, and refreshing does nothing.
 */
package com.talbevio.particleslivewallpaper;

public class ConstantColorManager implements ColorManager{
    private final float[] BGColor;
    private final float[] ParticleColors;
    public ConstantColorManager(float[] bgColor, float[] particleColors) {
        BGColor = bgColor;
        ParticleColors = particleColors;
    }

    @Override
    public float[] GetBGColor() {
        return BGColor;
    }

    @Override
    public float[] GetParticleColors() {
        return ParticleColors;
    }

    @Override
    public void UpdateNow() {

    }
}
