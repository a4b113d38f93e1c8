/*
 * Runs the input texture through the beauty fragment shader into the filter's own framebuffer and
 * returns that framebuffer's texture, so the result can feed the next filter. The output size is
 * handed to the shader as integer uniforms on every frame.
 */
package brirorio.helpermax.util.grafika.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.brirorio.helpermaxsdk.R;

public class BeautyFilter extends BaseFrameFilter {
    /**
     * Location of the shader's integer "width" uniform, looked up once against the compiled
     * program; height works the same way.
     */
    private final int width;
    private final int height;

    public BeautyFilter(Context context) {
        super(context, R.raw.base_vertex, R.raw.beauty_fragment);
        width = GLES20.glGetUniformLocation(mProgramId, "width");
        height = GLES20.glGetUniformLocation(mProgramId, "height");
    }

    @Override
    public int onDrawFrame(int textureID) {
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glUseProgram(mProgramId);

        vertexData.position(0);
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, vertexData);
        GLES20.glEnableVertexAttribArray(vPosition);

        textureData.position(0);
        GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, textureData);
        GLES20.glEnableVertexAttribArray(vCoord);

        // Set after glUseProgram, because glUniform calls act on the program currently in use.
        GLES20.glUniform1i(width, mWidth);
        GLES20.glUniform1i(height, mHeight);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(vTexture, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];
    }
}
