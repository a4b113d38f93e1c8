package brirorio.helpermax.util.grafika.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import brirorio.helpermax.util.grafika.gles.GlUtil;
import brirorio.helpermax.util.grafika.utils.BufferHelper;

/**
 * Draws a 2D texture over the whole current surface with a program built from two raw shader
 * resources. The shaders name their inputs vPosition (vec4 attribute), vCoord (vec2 attribute)
 * and vTexture (sampler2D uniform).
 */
public class BaseFilter {
    /** 全屏四边形，按 GL_TRIANGLE_STRIP 顺序：左下、右下、左上、右上 */
    protected static final float[] VERTEX = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    protected static final float[] TEXTURE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    protected Context mContext;
    protected int mProgramId;
    protected int vPosition;
    protected int vCoord;
    protected int vTexture;
    protected FloatBuffer vertexData;
    protected FloatBuffer textureData;
    protected int mWidth;
    protected int mHeight;

    /** Needs a current GL context: the program is compiled here. */
    public BaseFilter(Context context, int vertexShaderId, int fragmentShaderId) {
        mContext = context;
        vertexData = BufferHelper.getFloatBuffer(VERTEX);
        textureData = BufferHelper.getFloatBuffer(TEXTURE);
        mProgramId = GlUtil.createProgram(GlUtil.readRawText(context, vertexShaderId),
                GlUtil.readRawText(context, fragmentShaderId));
        vPosition = GLES20.glGetAttribLocation(mProgramId, "vPosition");
        vCoord = GLES20.glGetAttribLocation(mProgramId, "vCoord");
        vTexture = GLES20.glGetUniformLocation(mProgramId, "vTexture");
    }

    public void onReady(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Draws textureId to the current framebuffer at the size given to onReady and returns the same
     * id.
     */
    public int onDrawFrame(int textureId) {
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgramId);

        vertexData.position(0);
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, vertexData);
        GLES20.glEnableVertexAttribArray(vPosition);
        textureData.position(0);
        GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, textureData);
        GLES20.glEnableVertexAttribArray(vCoord);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(vTexture, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    public void release() {
        if (mProgramId != 0) {
            GLES20.glDeleteProgram(mProgramId);
            mProgramId = 0;
        }
    }
}
