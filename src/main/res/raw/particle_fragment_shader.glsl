#version 100
precision mediump float;
varying vec2 Corner;
varying vec3 Color;

// A soft round dot, added onto the background: full colour at the centre, none from the rim out.
void main() {
    gl_FragColor = vec4(Color * max(0.0, 1.0 - length(Corner)), 1.0);
}
