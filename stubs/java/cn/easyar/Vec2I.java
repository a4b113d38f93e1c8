// Stand-in for the AR engine's two-int vector.
package cn.easyar;

public class Vec2I {
    public int[] data;

    public Vec2I(int x, int y) {
        data = new int[]{x, y};
    }
}
