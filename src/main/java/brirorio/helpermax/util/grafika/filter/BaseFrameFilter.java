package brirorio.helpermax.util.grafika.filter;

import android.content.Context;
import android.opengl.GLES20;

import brirorio.helpermax.util.grafika.utils.TextureHelper;

/**
 * A filter that renders into its own framebuffer object; onDrawFrame returns the framebuffer's
 * texture so the next stage can read it.
 */
public class BaseFrameFilter extends BaseFilter {
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;

    public BaseFrameFilter(Context context, int vertexShaderId, int fragmentShaderId) {
        super(context, vertexShaderId, fragmentShaderId);
    }

    /** 按尺寸创建 FBO 及其颜色纹理，尺寸变化时重建 */
    @Override
    public void onReady(int width, int height) {
        super.onReady(width, height);
        destroyFrameBuffers();
        mFrameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
        mFrameBufferTextures = new int[1];
        TextureHelper.genTextures(mFrameBufferTextures);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws textureId into the framebuffer unchanged and returns the framebuffer texture. */
    @Override
    public int onDrawFrame(int textureId) {
        if (mFrameBuffers == null) {
            return textureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        super.onDrawFrame(textureId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];
    }

    private void destroyFrameBuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(1, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    @Override
    public void release() {
        destroyFrameBuffers();
        super.release();
    }
}
