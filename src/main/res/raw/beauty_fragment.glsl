// Beauty: edge-preserving smoothing (neighbours within 2 px weighted by colour likeness), mixed with the original
precision mediump float;
varying vec2 aCoord;
uniform sampler2D vTexture;
uniform int width;
uniform int height;

void main() {
    vec2 texel = vec2(2.0 / float(width), 2.0 / float(height));
    vec4 center = texture2D(vTexture, aCoord);
    vec3 sum = center.rgb;
    float total = 1.0;
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            if (x == 0 && y == 0) continue;
            vec3 c = texture2D(vTexture, aCoord + vec2(float(x), float(y)) * texel).rgb;
            float w = 1.0 - clamp(distance(c, center.rgb) * 4.0, 0.0, 1.0);
            sum += c * w;
            total += w;
        }
    }
    gl_FragColor = vec4(mix(center.rgb, sum / total, 0.6), center.a);
}
