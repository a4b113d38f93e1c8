// Shared vertex shader: position vPosition, texture coordinate vCoord passed on as aCoord
attribute vec4 vPosition;
attribute vec2 vCoord;
varying vec2 aCoord;

void main() {
    gl_Position = vPosition;
    aCoord = vCoord;
}
