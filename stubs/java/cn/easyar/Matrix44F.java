// Stand-in for the AR engine's 4x4 matrix: 16 floats, row-major.
package cn.easyar;

public class Matrix44F {
    public float[] data;

    public Matrix44F(float[] data) {
        this.data = data;
    }
}
