package brirorio.helpermax.externalcameraar;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import brirorio.helpermax.util.grafika.gles.GlUtil;
import brirorio.helpermax.util.grafika.utils.BufferHelper;
import cn.easyar.Matrix44F;
import cn.easyar.Vec2F;

/**
 * Marks a point on a tracked target with a red disc. setOffset gives the point as fractions of the
 * target picture (0..1 from its left and top edges).
 */
public class BoxRenderer42 {
    private static final int SEGMENTS = 32;
    /** 圆半径，占目标短边的比例 */
    private static final float RADIUS = 0.04f;
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "void main() {\n" +
            "    gl_Position = uMatrix * aPosition;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "    gl_FragColor = uColor;\n" +
            "}\n";

    private final int program;
    private final int uMatrix;
    private final int aPosition;
    private final int uColor;
    private final FloatBuffer disc;
    private float xRatio = 0.5f;
    private float yRatio = 0.5f;

    public BoxRenderer42() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        uMatrix = GLES20.glGetUniformLocation(program, "uMatrix");
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        uColor = GLES20.glGetUniformLocation(program, "uColor");
        // A unit circle as a triangle fan: the centre, then the rim closed on itself.
        float[] points = new float[(SEGMENTS + 2) * 2];
        for (int i = 0; i <= SEGMENTS; i++) {
            double angle = 2 * Math.PI * i / SEGMENTS;
            points[2 + i * 2] = (float) Math.cos(angle);
            points[3 + i * 2] = (float) Math.sin(angle);
        }
        disc = BufferHelper.getFloatBuffer(points);
    }

    /**
     * @param picWidth  width of the picture the fractions refer to
     * @param picHeight height of that picture
     */
    public void setOffset(int picWidth, int picHeight, float xRatio, float yRatio) {
        this.xRatio = xRatio;
        this.yRatio = yRatio;
    }

    public void renderBall(Matrix44F projection, Matrix44F pose, Vec2F size) {
        float radius = RADIUS * Math.min(size.data[0], size.data[1]);
        // The target plane is centred on the origin with y pointing up.
        float offsetX = (xRatio - 0.5f) * size.data[0];
        float offsetY = (0.5f - yRatio) * size.data[1];
        float[] mvp = ArGl.targetMvp(projection, pose, new Vec2F(radius, radius), offsetX, offsetY);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(uMatrix, 1, false, mvp, 0);
        GLES20.glUniform4f(uColor, 1f, 0f, 0f, 1f);
        disc.position(0);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, disc);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, SEGMENTS + 2);
        GLES20.glDisableVertexAttribArray(aPosition);
    }

    public void dispose() {
        GLES20.glDeleteProgram(program);
    }
}
