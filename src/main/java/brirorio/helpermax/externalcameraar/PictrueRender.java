package brirorio.helpermax.externalcameraar;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import brirorio.helpermax.util.grafika.utils.TextureHelper;
import cn.easyar.Matrix44F;
import cn.easyar.Vec2F;

/**
 * Draws a picture over a tracked image target, covering the target. The texture is made on the
 * first render, on the GL thread.
 */
public class PictrueRender {
    private final Bitmap bitmap;
    private ArGl.TextureQuad quad;
    private int[] texture;

    public PictrueRender(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void render(Matrix44F projection, Matrix44F pose, Vec2F size) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (quad == null) {
            quad = new ArGl.TextureQuad(false, ArGl.UNIT_QUAD, ArGl.IMAGE_COORDS);
            texture = new int[1];
            TextureHelper.genTextures(texture);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        quad.draw(texture[0], ArGl.targetMvp(projection, pose, size, 0f, 0f));
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void dispose() {
        if (quad != null) {
            quad.release();
            GLES20.glDeleteTextures(1, texture, 0);
            quad = null;
            texture = null;
        }
    }
}
