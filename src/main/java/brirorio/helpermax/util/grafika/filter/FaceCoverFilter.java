/*
 * Passes the frame through the face-cover fragment shader and returns the framebuffer texture. The
 * shader receives the face rectangles as a vec4 uniform array, along with their count and the
 * output size. When no faces are set, the input texture is returned with no draw at all. setFace
 * may be called from another thread; the shared lock keeps the face array from being swapped while
 * it is packed.
 */
package brirorio.helpermax.util.grafika.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.brirorio.helpermaxsdk.R;

import brirorio.helpermax.util.grafika.bean.MyFace;

public class FaceCoverFilter extends BaseFrameFilter {

    private Object lock = new Object();
    private final int vfaces;
    private final int faceCount;
    private MyFace[] mFaceList;
    /**
     * Rebuilt on every frame from mFaceList; its length divided by four is the face count sent to
     * the shader.
     */
    private float[] faces;
    private final int width;
    private final int height;

    public FaceCoverFilter(Context context) {
        super(context, R.raw.base_vertex, R.raw.facecover_fragment);
        vfaces = GLES20.glGetUniformLocation(mProgramId, "vfaces");
        faceCount = GLES20.glGetUniformLocation(mProgramId, "faceCount");
        width = GLES20.glGetUniformLocation(mProgramId, "width");
        height = GLES20.glGetUniformLocation(mProgramId, "height");
    }

    @Override
    public int onDrawFrame(int textureID) {
        // Returning here leaves the framebuffer untouched, so the next stage receives the input
        // texture directly.
        if (mFaceList == null || mFaceList.length == 0) {
            return textureID;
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

        synchronized (lock) {
            // 每个人脸 4 个值：left, top, right, bottom
            faces = new float[mFaceList.length * 4];
            for (int i = 0; i < mFaceList.length; i++) {
                // j walks the four slots that belong to face i, and j % 4 picks the field.
                // Example: with two faces, faces[4..7] hold face 1's left, top, right and bottom.
                for (int j = i * 4; j < (i + 1) * 4; j++) {
                    switch (j % 4) {
                        case 0:
                            faces[j] = mFaceList[i].left;
                            break;
                        case 1:
                            faces[j] = mFaceList[i].top;
                            break;
                        case 2:
                            faces[j] = mFaceList[i].right;
                            break;
                        case 3:
                            faces[j] = mFaceList[i].bottom;
                            break;
                    }
                }
            }
            if (mFaceList.length > 0) {
                // The count argument is the number of vec4 values, one per face, so the shader's
                // array must be large enough for every face passed in.
                GLES20.glUniform4fv(vfaces, mFaceList.length, faces, 0);
            }
        }

        // The face count is taken from the packed array, so it matches the uploaded face data.
        GLES20.glUniform1i(width, mWidth);
        GLES20.glUniform1i(height, mHeight);
        GLES20.glUniform1i(faceCount, faces.length / 4);


        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(vTexture, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];

    }

    public void setFace(MyFace[] faceList) {
        synchronized (lock) {
            this.mFaceList = faceList;
        }
    }
}
