#version 100
// One quad per particle: its four corners share Position and spread out by VertexInfo.xy.
attribute vec3 Position;
attribute vec3 VertexInfo; // corner x, corner y (-1 or 1), colour index 0..9
uniform mat4 View;
uniform mat4 Projection;
uniform vec2 MinSize;  // half-size on screen of the farthest particles
uniform vec2 SizeDiff; // what the nearest ones add to it
uniform vec3 Colors[10];
varying vec2 Corner;
varying vec3 Color;

void main() {
    gl_Position = Projection * View * vec4(Position, 1.0);
    float nearness = clamp(0.5 - 0.5 * gl_Position.z / gl_Position.w, 0.0, 1.0);
    gl_Position.xy += VertexInfo.xy * (MinSize + SizeDiff * pow(nearness, 4.0)) * gl_Position.w;
    Corner = VertexInfo.xy;
    Color = Colors[int(VertexInfo.z)];
}
