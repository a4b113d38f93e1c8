package brirorio.helpermax.util.grafika.gles;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import brirorio.helpermax.util.grafika.utils.BufferHelper;

/**
 * Draws a 2D texture over the whole current surface, transformed by an MVP matrix.
 */
public class FullFrameRect {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = aTextureCoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final float[] VERTEX = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer vertexData = BufferHelper.getFloatBuffer(VERTEX);
    private final FloatBuffer textureData = BufferHelper.getFloatBuffer(TEXTURE);
    private int mProgram;
    private final int aPosition;
    private final int aTextureCoord;
    private final int uMVPMatrix;
    private final int sTexture;

    /** Needs a current GL context. */
    public FullFrameRect() {
        mProgram = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        aPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        aTextureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        uMVPMatrix = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        sTexture = GLES20.glGetUniformLocation(mProgram, "sTexture");
    }

    public void drawFrame(int textureId, float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvpMatrix, 0);

        vertexData.position(0);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, vertexData);
        GLES20.glEnableVertexAttribArray(aPosition);
        textureData.position(0);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 0, textureData);
        GLES20.glEnableVertexAttribArray(aTextureCoord);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(sTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * @param doEglCleanup true while the EGL context that owns the program is still current, so
     *                     the program can be deleted; false when the context is already gone.
     */
    public void release(boolean doEglCleanup) {
        if (doEglCleanup && mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
        }
        mProgram = 0;
    }
}
