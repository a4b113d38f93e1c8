// Camera vertex shader: vMatrix is the SurfaceTexture transform, applied to the texture coordinate
attribute vec4 vPosition;
attribute vec2 vCoord;
uniform mat4 vMatrix;
varying vec2 aCoord;

void main() {
    gl_Position = vPosition;
    aCoord = (vMatrix * vec4(vCoord, 0.0, 1.0)).xy;
}
