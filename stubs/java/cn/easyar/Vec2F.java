// Stand-in for the AR engine's two-float vector.
package cn.easyar;

public class Vec2F {
    public float[] data;

    public Vec2F(float x, float y) {
        data = new float[]{x, y};
    }
}
