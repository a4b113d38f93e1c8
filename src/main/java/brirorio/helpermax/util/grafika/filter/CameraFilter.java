package brirorio.helpermax.util.grafika.filter;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.brirorio.helpermaxsdk.R;

/**
 * First stage: copies the camera's external (OES) texture into a 2D framebuffer texture, applying
 * the SurfaceTexture transform to the texture coordinates. The camera shaders declare a mat4
 * uniform vMatrix and a samplerExternalOES vTexture.
 */
public class CameraFilter extends BaseFrameFilter {
    private final int vMatrix;
    private final float[] mMatrix = new float[16];

    public CameraFilter(Context context) {
        super(context, R.raw.camera_vertex, R.raw.camera_fragment);
        vMatrix = GLES20.glGetUniformLocation(mProgramId, "vMatrix");
        Matrix.setIdentityM(mMatrix, 0);
    }

    public void setMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mMatrix, 0, 16);
    }

    @Override
    public int onDrawFrame(int textureId) {
        if (mFrameBuffers == null) {
            return textureId;
        }
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glUseProgram(mProgramId);

        vertexData.position(0);
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, vertexData);
        GLES20.glEnableVertexAttribArray(vPosition);
        textureData.position(0);
        GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, textureData);
        GLES20.glEnableVertexAttribArray(vCoord);

        GLES20.glUniformMatrix4fv(vMatrix, 1, false, mMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(vTexture, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];
    }
}
