/*
 * The recording fields are static, so every test in the same process sees the same values, and
 * nothing here resets them between tests. Each draw is stored together with the offset of
 * whichever attribute pointer call came last before it.
 */
package com.talbevio.particleslivewallpaper;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GLES20 shadow, plus the last clear colour, each draw (index count, index offset,
 * vertex attribute offset) and a switch that fails shader compiles.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    static float[] clearColor = new float[4];
    static boolean failCompile = false;
    /**
     * Entries are {count, offset, attributeOffset} in draw order, and the list only grows.
     */
    static java.util.List<int[]> draws = new java.util.ArrayList<>();
    /**
     * Taken from the latest glVertexAttribPointer, whatever attribute index it set.
     */
    static int attributeOffset = 0;

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
        clearColor = new float[]{red, green, blue, alpha};
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
        // For any parameter name asked, 0 is written when failCompile is set and 1 otherwise.
        params[offset] = failCompile ? 0 : 1;
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
        attributeOffset = offset;
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        draws.add(new int[]{count, offset, attributeOffset});
    }
}
