package brirorio.helpermax.externalcameraar;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import cn.easyar.Matrix44F;
import cn.easyar.Vec2F;

/**
 * Draws the frames of an ARVideo over a tracked target. Owns the external texture the video
 * decodes into, and copies each frame into a 2D texture, which it returns so the frame can be
 * recorded. Made and used on the GL thread.
 */
public class VideoRenderer {
    private final ArGl.TextureQuad copyQuad;
    private final ArGl.TextureQuad targetQuad;
    private final ArGl.FrameBuffer frameBuffer = new ArGl.FrameBuffer();
    private int[] texture = new int[1];

    public VideoRenderer() {
        copyQuad = new ArGl.TextureQuad(true, ArGl.FULL_QUAD, ArGl.IMAGE_COORDS);
        targetQuad = new ArGl.TextureQuad(false, ArGl.UNIT_QUAD, ArGl.GL_COORDS);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /** The external texture id to decode into; 0 once disposed. */
    public int texId() {
        return texture == null ? 0 : texture[0];
    }

    /** Draws the current video frame on the target; returns the frame as a 2D texture, or -1. */
    public int render(Matrix44F projection, Matrix44F pose, Vec2F size) {
        if (texture == null) {
            return -1;
        }
        if (!frameBuffer.bind()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return -1;
        }
        copyQuad.draw(texture[0], ArGl.IDENTITY);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        targetQuad.draw(frameBuffer.texture(), ArGl.targetMvp(projection, pose, size, 0f, 0f));
        return frameBuffer.texture();
    }

    public void dispose() {
        if (texture != null) {
            GLES20.glDeleteTextures(1, texture, 0);
            texture = null;
            copyQuad.release();
            targetQuad.release();
            frameBuffer.release();
        }
    }
}
