/*
 * Checks the particle shaders in two ways. Each GLSL file must pass the external glslangValidator
 * for its stage, and every attribute or uniform name the renderer source looks up on
 * ParticleProgram must be declared in one of the shaders. The paths are relative, so the test runs
 * from the module directory and needs glslangValidator on the PATH.
 */
package com.talbevio.particleslivewallpaper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class ShadersTest {
    private fun source(name: String) = File("src/main/res/raw/$name.glsl")

    @Test
    fun shadersCompileAndDeclareWhatTheRendererAsksFor() {
        for ((name, stage) in listOf("particle_vertex_shader" to "vert", "particle_fragment_shader" to "frag")) {
            val validator = ProcessBuilder("glslangValidator", "-S", stage, source(name).path).redirectErrorStream(true).start()
            val output = validator.inputStream.bufferedReader().readText()
            // An exit code of 0 means the stage compiled, and the merged validator output becomes
            // the failure message.
            assertEquals(output, 0, validator.waitFor())
        }
        val shaders = source("particle_vertex_shader").readText() + source("particle_fragment_shader").readText()
        val renderer = File("src/main/java/com/talbevio/particleslivewallpaper/LiveWallpaperRenderer.java").readText()
        // Captures the quoted name passed to glGetUniformLocation, glGetAttribLocation or
        // glBindAttribLocation, skipping the one-digit index that glBindAttribLocation takes
        // first.
        val asked = Regex("""gl(?:GetUniform|GetAttrib|BindAttrib)Location\(ParticleProgram, (?:\d, )?"(\w+)"""")
            .findAll(renderer).map { it.groupValues[1] }.toSet()
        assertEquals(setOf("Position", "VertexInfo", "View", "Projection", "MinSize", "SizeDiff", "Colors"), asked)
        for (name in asked) {
            // The \b keeps a declaration such as MinSizeX from passing for MinSize.
            assertTrue(name, Regex("""(attribute|uniform) \w+ $name\b""").containsMatchIn(shaders))
        }
    }
}
