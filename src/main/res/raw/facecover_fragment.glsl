// Face cover: pixels inside any face box (left, top, right, bottom as 0..1 fractions) are pixelated
precision mediump float;
varying vec2 aCoord;
uniform sampler2D vTexture;
uniform vec4 vfaces[16];
uniform int faceCount;
uniform int width;
uniform int height;

void main() {
    bool inFace = false;
    for (int i = 0; i < 16; i++) {
        if (i >= faceCount) break;
        vec4 f = vfaces[i];
        if (aCoord.x >= f.x && aCoord.x <= f.z && aCoord.y >= f.y && aCoord.y <= f.w) {
            inFace = true;
            break;
        }
    }
    if (inFace) {
        vec2 block = vec2(16.0 / float(width), 16.0 / float(height));
        gl_FragColor = texture2D(vTexture, (floor(aCoord / block) + 0.5) * block);
    } else {
        gl_FragColor = texture2D(vTexture, aCoord);
    }
}
