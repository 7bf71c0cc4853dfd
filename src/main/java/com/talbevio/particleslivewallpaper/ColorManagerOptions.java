/*
 * Builds ColorManager instances from saved preferences or preset names. Get reads
 * SharedPreferences and either assembles a custom schedule through Custom or picks a preset
 * through GetByName. Custom and every preset except Grayscale create a DayNightColorManager and
 * register timed color points on it; Grayscale returns a ConstantColorManager. Colors are RGB
 * triples in float arrays, and particle palettes hold ten triples (30 floats). Custom derives its
 * colors from named base colors, a brightness that selects a value range, and a shuffle factor
 * that pulls each particle toward a vibrant color.
 */
package com.talbevio.particleslivewallpaper;

import android.content.SharedPreferences;

public class ColorManagerOptions {
    /**
     * Background presets: one RGB triple each.
     */
    private static final float[] black_bg = new float[]{0, 0, 0};
    private static final float[] dark_sky_blue_bg = new float[]{0.2f, 0.2f, 0.3f};
    private static final float[] dark_teal_bg = new float[]{0.2f, 0.25f, 0.3f};
    private static final float[] dark_cyan_bg = new float[]{0.2f, 0.22f, 0.3f};
    private static final float[] dark_lavender_bg = new float[]{0.25f, 0.2f, 0.3f};
    private static final float[] dark_pink_bg = new float[]{0.3f, 0.2f, 0.3f};
    private static final float[] dawn_bg = new float[]{0.6f, 0.5f, 0.3f};
    private static final float[] semi_dawn_bg = new float[]{0.6f, 0.6f, 0.5f};
    private static final float[] sky_blue_bg = new float[]{0.4f, 0.6f, 0.7f};
    private static final float[] bright_cyan_bg = new float[]{0.4f, 0.6f, 0.6f};
    private static final float[] bright_lavender_bg = new float[]{0.5f, 0.4f, 0.7f};
    private static final float[] bright_teal_bg = new float[]{0.4f, 0.7f, 0.55f};
    private static final float[] bright_pink_bg = new float[]{0.7f, 0.4f, 0.6f};
    /**
     * Particle palettes are ten RGB triples laid out flat, the 30-float layout
     * DayNightColorManager requires, since it ignores points with fewer floats.
     */
    private static final float[] day_particles = new float[]{
        0.8f, 0.4f, 0.4f,
        0.8f, 0.4f, 0.65f,
        0.7f, 0.6f, 0.4f,
        0.8f, 0.8f, 0.4f,
        0.4f, 0.8f, 0.4f,
        0.5f, 0.5f, 0.5f,
        0.5f, 0.5f, 0.5f,
        0.8f, 0.4f, 0.8f,
        0.4f, 0.6f, 0.7f,
        0.4f, 0.4f, 0.8f
    };
    /**
     * Several components here exceed 1; nothing in this class clamps preset palettes, so they are
     * handed out as written.
     */
    private static final float[] night_particles = new float[]{
        1.5f, 0.5f, 0.5f,
        1.5f, 0.5f, 0.5f,
        1.2f, 1.25f, 1f,
        1.5f, 1.5f, 1f,
        1f, 1.4f, 1.2f,
        1f, 1f, 1f,
        1f, 1f, 1f,
        1f, 1f, 1.2f,
        1f, 1f, 1.2f,
        1f, 1f, 1.5f
    };
    private static final float[] hybrid_particles = new float[]{
            1f, 0.5f, 0.5f,
            1f, 0.5f, 0.75f,
            0.8f, 0.6f, 0.5f,
            0.8f, 0.8f, 0.5f,
            0.5f, 0.8f, 0.8f,
            0.6f, 0.6f, 0.6f,
            0.7f, 0.7f, 0.7f,
            0.8f, 0.6f, 0.8f,
            0.5f, 0.5f, 0.8f,
            0.6f, 0.6f, 1f
    };
    private static final float[] midnight_particles = new float[]{
            1.5f, 0.5f, 0.5f,
            0.6f, 0.5f, 0.5f,
            1f, 1f, 0.8f,
            1f, 1f, 1f,
            0.4f, 0.6f, 0.5f,
            0.6f, 0.6f, 0.6f,
            0.8f, 0.8f, 0.8f,
            0.6f, 0.5f, 0.6f,
            0.5f, 0.5f, 0.5f,
            0.5f, 0.5f, 0.6f,
    };
    /**
     * Thirty ones: ten white particles in the same 30-float layout as the other palettes.
     */
    private static final float[] grayscale_particles = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f,
            1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f,
            1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    /**
     * Shuffle targets for GenerateParticlesColor: component j of particle i is pulled toward
     * element 3i+j, so this array needs 30 floats.
     */
    private static final float[] vibrant_colors = new float[]{
        1f, 0f, 0f,
        0f, 1f, 0f,
        0f, 0f, 1f,
        1f, 1f, 0f,
        0f, 1f, 1f,
        1f, 0f, 1f,
        1f, 0.5f, 0f,
        0f, 1f, 0.5f,
        0.5f, 0f, 1f,
        1f, 1f, 1f,
    };
    /**
     * Background range bounds: Custom interpolates from min_bg_range at brightness 0 to
     * max_bg_range at brightness 1, giving the low and high ends each component is mapped into. At
     * brightness 0.9 the range is {0.45, 0.73}.
     */
    private static final float[] max_bg_range = new float[]{0.5f, 0.8f};
    private static final float[] min_bg_range = new float[]{0f, 0.1f};
    /**
     * The particle range runs the other way: brightness 0 yields max_particle_range and brightness
     * 1 yields min_particle_range, so a brighter setting narrows particle values toward darker
     * ones. At brightness 0.9 the range is {0.41, 0.87}; at 0.2 it is {0.48, 1.36}.
     */
    private static final float[] max_particle_range = new float[]{0.5f, 1.5f};
    private static final float[] min_particle_range = new float[]{0.4f, 0.8f};
    /**
     * Base colors for custom settings, looked up by GetColorFromName; white is a mid gray, so
     * BringToRange maps its unshuffled components to the middle of a range.
     */
    private static final float[] white = new float[]{0.5f, 0.5f, 0.5f};
    private static final float[] red = new float[]{1f, 0f, 0f};
    private static final float[] orange = new float[]{1f, 0.5f, 0f};
    private static final float[] yellow = new float[]{1f, 1f, 0f};
    private static final float[] lime = new float[]{0.5f, 1f, 0f};
    private static final float[] green = new float[]{0f, 1f, 0f};
    private static final float[] mint = new float[]{0f, 1f, 0.5f};
    private static final float[] cyan = new float[]{0f, 1f, 1f};
    private static final float[] sky_blue = new float[]{0f, 0.5f, 1f};
    private static final float[] blue = new float[]{0f, 0f, 1f};
    private static final float[] lavender = new float[]{0.5f, 0f, 1f};
    private static final float[] pink = new float[]{1f, 0f, 0.8f};
    private static final float[] salmon_pink = new float[]{0.8f, 0.4f, 0.38f};
    private static final float[] watermelon = new float[]{1f, 0f, 0.25f};

    /**
     * The custom_colors_enabled flag selects the twelve-setting custom schedule; otherwise the
     * colors key names a preset.
     */
    public static ColorManager Get(SharedPreferences pref)
    {
        boolean customColorsEnabled = pref.getBoolean("custom_colors_enabled", false);
        if (customColorsEnabled)
        {
            String customDayParticles = pref.getString("custom_day_particles", "white");
            String customDayBG = pref.getString("custom_day_bg", "sky_blue");
            // Shuffle and brightness are stored as whole percentages and divided by 100, so the
            // default 75 becomes 0.75.
            float customDayParticlesShuffle = pref.getInt("custom_day_particles_shuffle", 75) / 100f;
            float customDayBrightness = pref.getInt("custom_day_brightness", 90) / 100f;
            String customDawnParticles = pref.getString("custom_dawn_particles", "white");
            String customDawnBG = pref.getString("custom_dawn_bg", "orange");
            float customDawnParticlesShuffle = pref.getInt("custom_dawn_particles_shuffle", 50) / 100f;
            float customDawnBrightness = pref.getInt("custom_dawn_brightness", 75) / 100f;
            String customNightParticles = pref.getString("custom_night_particles", "salmon_pink");
            String customNightBG = pref.getString("custom_night_bg", "blue");
            float customNightParticlesShuffle = pref.getInt("custom_night_particles_shuffle", 50) / 100f;
            float customNightBrightness = pref.getInt("custom_night_brightness", 20) / 100f;
            return Custom(customDayParticles, customDayBG, customDayParticlesShuffle, customDayBrightness,
                    customDawnParticles, customDawnBG, customDawnParticlesShuffle, customDawnBrightness,
                    customNightParticles, customNightBG, customNightParticlesShuffle, customNightBrightness);
        }
        else
        {
            // Any unrecognized name ends at the sky blue day/night preset through GetByName.
            String colors = pref.getString("colors", "day_night_sky_blue");
            return GetByName(colors);
        }
    }

    /**
     * An unknown name returns Default, while a null name throws when equals is called on it.
     */
    public static ColorManager GetByName(String name)
    {
        if (name.equals("day_night_sky_blue"))
            return DayNightSkyBlue();
        else if (name.equals("day_night_green"))
            return DayNightGreen();
        else if (name.equals("day_night_pink"))
            return DayNightPink();
        else if (name.equals("grayscale"))
            return Grayscale();
        else if (name.equals("night"))
            return NightSkyBlue();
        else
            return Default();
    }

    /**
     * For each of day, dawn and night, brightness selects the particle and background ranges,
     * particles are shuffled toward vibrant_colors and mapped into their range, and the background
     * is mapped into its range. Derived half-way and darkened variants then fill the transition
     * points of the same timeline that DayNight uses.
     */
    public static DayNightColorManager Custom(String dayParticles, String dayBg, float dayParticlesShuffle, float dayBrightness,
                                              String dawnParticles, String dawnBg, float dawnParticlesShuffle, float dawnBrightness,
                                              String nightParticles, String nightBg, float nightParticlesShuffle, float nightBrightness)
    {
        DayNightColorManager manager = new DayNightColorManager();
        float[] finalDayParticles = GenerateParticlesColor(GetColorFromName(dayParticles), LerpFloatVector(max_particle_range, min_particle_range, dayBrightness), dayParticlesShuffle);
        float[] finalDayBg = GenerateBGColor(GetColorFromName(dayBg), LerpFloatVector(min_bg_range, max_bg_range, dayBrightness));
        float[] finalDawnParticles = GenerateParticlesColor(GetColorFromName(dawnParticles), LerpFloatVector(max_particle_range, min_particle_range, dawnBrightness), dawnParticlesShuffle);
        float[] finalDawnBg = GenerateBGColor(GetColorFromName(dawnBg), LerpFloatVector(min_bg_range, max_bg_range, dawnBrightness));
        // The morning background sits halfway between the dawn and day backgrounds.
        float[] finalDawnBgSemi = LerpFloatVector(finalDawnBg, finalDayBg, 0.5f);
        float[] finalNightParticles = GenerateParticlesColor(GetColorFromName(nightParticles), LerpFloatVector(max_particle_range, min_particle_range, nightBrightness), nightParticlesShuffle);
        float[] finalNightBg = GenerateBGColor(GetColorFromName(nightBg), LerpFloatVector(min_bg_range, max_bg_range, nightBrightness));
        float[] finalMidnightBg = black_bg;
        // Lerping a 30-float palette toward the 3-float black triple wraps black across all ten
        // particles, so each component keeps 75 percent of its value: 0.8 becomes 0.6.
        float[] finalMidnightParticles = LerpFloatVector(finalNightParticles, finalMidnightBg, 0.25f);
        // The midnight background is the night background darkened by a quarter, so the evening
        // stretch from 19:00 fades toward it.
        float[] finalNightBgSemi = LerpFloatVector(finalNightBg, finalMidnightBg, 0.25f);

        float[] newBg0 = finalNightBgSemi;
        float[] newBgLate = newBg0;
        float[] newParticles0 = finalNightParticles;
        // wakeUp and startDawn share hour 6, and the dawn point adds 30 minutes to startDawn; the
        // 03:00 and 06:00 points carry identical colors, so that span holds the late-night colors
        // steady.
        int goingToSleep = 3;
        int wakeUp = 6;
        int startDawn = 6;
        int startMorning = 7;
        int endMorning = 9;
        int startEvening = 16;
        int endEvening = 18;
        float[] newParticlesLate = finalMidnightParticles;
        float[] newBgDawn = finalDawnBg;
        float[] newParticlesDawn = finalDawnParticles;
        float[] newBgMorning = finalDawnBgSemi;
        float[] newParticlesMorning = finalDayParticles;
        float[] newBgDay = finalDayBg;
        float[] newParticlesDay = finalDayParticles;
        // Points go in ascending time because DayNightColorManager blends each point with the
        // next, wrapping from the 19:00 point back to the 00:00 one.
        manager.AddColorPoint(0, 0, 0, newBg0, newParticles0);
        manager.AddColorPoint(goingToSleep, 0, 0, newBgLate, newParticlesLate);
        manager.AddColorPoint(wakeUp, 0, 0, newBgLate, newParticlesLate);
        manager.AddColorPoint(startDawn, 30, 0, newBgDawn, newParticlesDawn);
        manager.AddColorPoint(startMorning, 0, 0, newBgMorning, newParticlesMorning);
        manager.AddColorPoint(endMorning, 0, 0, newBgDay, newParticlesDay);
        manager.AddColorPoint(startEvening, 0, 0, newBgDay, newParticlesDay);
        // Unlike the 07:00 point, the 18:00 point pairs the morning background with dawn
        // particles.
        manager.AddColorPoint(endEvening, 0, 0, newBgMorning, newParticlesDawn);
        manager.AddColorPoint(endEvening, 30, 0, newBgDawn, newParticlesDawn);
        manager.AddColorPoint(19, 0, 0, finalNightBg, newParticles0);
        return manager;
    }

    /**
     * Fallback for unknown preset names.
     */
    public static DayNightColorManager Default()
    {
        return DayNightSkyBlue();
    }

    public static DayNightColorManager DayNightSkyBlue()
    {
        return DayNight(sky_blue_bg, dark_sky_blue_bg);
    }

    public static DayNightColorManager DayNightGreen()
    {
        return DayNight(bright_teal_bg, dark_teal_bg);
    }

    public static DayNightColorManager DayNightPink()
    {
        return DayNight(bright_pink_bg, dark_pink_bg);
    }

    /**
     * The only preset whose colors never change over the day: black background and all-white
     * particles.
     */
    public static ConstantColorManager Grayscale()
    {
        return new ConstantColorManager(black_bg, grayscale_particles);
    }

    /**
     * Timeline shared by the day/night presets: darker midnight particles on black from 03:00 to
     * 06:00, dawn colors at 06:30 and 18:30, the given day background from 09:00 to 16:00, and the
     * given night background at 19:00 fading to black by midnight.
     */
    public static DayNightColorManager DayNight(float[] dayBG, float[] nightBG)
    {
        DayNightColorManager manager = new DayNightColorManager();
        manager.AddColorPoint(0, 0, 0, black_bg, night_particles);
        manager.AddColorPoint(3, 0, 0, black_bg, midnight_particles);
        manager.AddColorPoint(6, 0, 0, black_bg, midnight_particles);
        manager.AddColorPoint(6, 30, 0, dawn_bg, hybrid_particles);
        manager.AddColorPoint(7, 0, 0, semi_dawn_bg, day_particles);
        manager.AddColorPoint(9, 0, 0, dayBG, day_particles);
        manager.AddColorPoint(16, 0, 0, dayBG, day_particles);
        manager.AddColorPoint(18, 0, 0, semi_dawn_bg, hybrid_particles);
        manager.AddColorPoint(18, 30, 0, dawn_bg, hybrid_particles);
        manager.AddColorPoint(19, 0, 0, nightBG, night_particles);
        return manager;
    }

    public static DayNightColorManager NightSkyBlue()
    {
        return Night(dark_sky_blue_bg);
    }

    /**
     * Night-only timeline: black until 06:00, fading to the given background by 07:00 and holding
     * it until 19:00, then darkening toward midnight.
     */
    public static DayNightColorManager Night(float[] nightBG)
    {
        DayNightColorManager manager = new DayNightColorManager();
        manager.AddColorPoint(0, 0, 0, black_bg, night_particles);
        manager.AddColorPoint(3, 0, 0, black_bg, midnight_particles);
        manager.AddColorPoint(6, 0, 0, black_bg, midnight_particles);
        manager.AddColorPoint(7, 0, 0, nightBG, midnight_particles);
        manager.AddColorPoint(8, 0, 0, nightBG, night_particles);
        manager.AddColorPoint(19, 0, 0, nightBG, night_particles);
        return manager;
    }

    /**
     * Component-wise interpolation from a toward b by f. The result is as long as the longer
     * input, and the shorter one repeats cyclically: a 30-float palette against a 3-float color
     * uses color[i % 3] for element i. When lengths differ, neither input may be empty, since the
     * modulo would divide by zero.
     */
    private static float[] LerpFloatVector(float[] a, float[] b, float f)
    {
        float[] result = new float[Math.max(a.length, b.length)];
        for (int i = 0; i < result.length; i++)
        {
            int x;
            int y;
            // The shorter vector wraps around
            if (a.length == b.length)
                x = y = i;
            else if (a.length < b.length)
            {
                x = (i % a.length);
                y = i;
            }
            else
            {
                x = i;
                y = (i % b.length);
            }
            result[i] = a[x] + (b[y] - a[x]) * f;
        }
        return result;
    }

    /**
     * Maps the first three base components into the range; sky_blue {0, 0.5, 1} with range {0.45,
     * 0.73} gives {0.45, 0.59, 0.73}.
     */
    private static float[] GenerateBGColor(float[] base, float[] range)
    {
        return new float[]{
                BringToRange(base[0], range),
                BringToRange(base[1], range),
                BringToRange(base[2], range)
        };
    }

    /**
     * Builds ten particle colors from one base triple: component j of particle i is lerped from
     * base[j] toward vibrant_colors[3i+j] by shuffle, clamped to 0..1, then mapped into range. A
     * white base of 0.5 with red target {1, 0, 0} and shuffle 0.75 gives {0.875, 0.125, 0.125}
     * before mapping.
     */
    private static float[] GenerateParticlesColor(float[] base, float[] range, float shuffle)
    {
        float[] result = new float[30];
        for (int i = 0; i < 10; i++)
        {
            // o indexes the flat 30-float arrays and advances once per component.
            int o = i * 3;
            result[o] = BringToRange(Normalize(Lerp(base[0], vibrant_colors[o], shuffle)), range);
            ++o;
            result[o] = BringToRange(Normalize(Lerp(base[1], vibrant_colors[o], shuffle)), range);
            ++o;
            result[o] = BringToRange(Normalize(Lerp(base[2], vibrant_colors[o], shuffle)), range);
        }
        return result;
    }

    /**
     * Clamps to 0..1 so the range mapping starts from a fraction.
     */
    private static float Normalize(float a)
    {
        return Math.min(1f, Math.max(0f, a));
    }

    /**
     * Linear map of a fraction onto r[0]..r[1]: 0 gives r[0] and 1 gives r[1]; inputs outside 0..1
     * are not clamped here.
     */
    private static float BringToRange(float a, float[] r)
    {
        return r[0] + a * (r[1] - r[0]);
    }

    /**
     * Unknown names fall back to white, the same color the day and dawn particle settings default
     * to.
     */
    private static float[] GetColorFromName(String name)
    {
        if (name.equals("white"))
            return white;
        else if (name.equals("red"))
            return red;
        else if (name.equals("orange"))
            return orange;
        else if (name.equals("yellow"))
            return yellow;
        else if (name.equals("lime"))
            return lime;
        else if (name.equals("green"))
            return green;
        else if (name.equals("mint"))
            return mint;
        else if (name.equals("cyan"))
            return cyan;
        else if (name.equals("sky_blue"))
            return sky_blue;
        else if (name.equals("blue"))
            return blue;
        else if (name.equals("lavender"))
            return lavender;
        else if (name.equals("pink"))
            return pink;
        else if (name.equals("salmon_pink"))
            return salmon_pink;
        else if (name.equals("watermelon"))
            return watermelon;
        else
            return white;
    }

    private static float Lerp(float a, float b, float f)
    {
        return a + (b - a) * f;
    }
}
