package brirorio.helpermax.externalcameraar;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import brirorio.helpermax.util.grafika.gles.GlUtil;
import brirorio.helpermax.util.grafika.utils.BufferHelper;
import brirorio.helpermax.util.grafika.utils.TextureHelper;
import cn.easyar.Matrix44F;
import cn.easyar.Vec2F;

/**
 * GL pieces shared by the AR renderers: a textured quad program and the conversion of the AR
 * engine's row-major matrices into GL's column-major MVP.
 */
final class ArGl {
    static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aCoord;\n" +
            "varying vec2 vCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMatrix * aPosition;\n" +
            "    vCoord = aCoord;\n" +
            "}\n";
    static final String FRAGMENT_2D =
            "precision mediump float;\n" +
            "varying vec2 vCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vCoord);\n" +
            "}\n";
    static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vCoord);\n" +
            "}\n";

    /** Unit quad centred on the origin, as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
    static final float[] UNIT_QUAD = {-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f};
    /** The same quad filling the viewport. */
    static final float[] FULL_QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Image rows run top-down, so the top of the quad takes texture row 0. */
    static final float[] IMAGE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /** For textures rendered by GL (framebuffers), whose row 0 is the bottom. */
    static final float[] GL_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private ArGl() {
    }

    /** A program drawing a texture (2D, or external when oes) on a quad moved by uMatrix. */
    static final class TextureQuad {
        final int program;
        final int uMatrix;
        final int aPosition;
        final int aCoord;
        final int uTexture;
        final int target;
        final FloatBuffer vertices;
        final FloatBuffer coords;

        TextureQuad(boolean oes, float[] vertices, float[] coords) {
            program = GlUtil.createProgram(VERTEX_SHADER, oes ? FRAGMENT_OES : FRAGMENT_2D);
            uMatrix = GLES20.glGetUniformLocation(program, "uMatrix");
            aPosition = GLES20.glGetAttribLocation(program, "aPosition");
            aCoord = GLES20.glGetAttribLocation(program, "aCoord");
            uTexture = GLES20.glGetUniformLocation(program, "uTexture");
            target = oes ? android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            this.vertices = BufferHelper.getFloatBuffer(vertices);
            this.coords = BufferHelper.getFloatBuffer(coords);
        }

        void draw(int texture, float[] mvp) {
            GLES20.glUseProgram(program);
            GLES20.glUniformMatrix4fv(uMatrix, 1, false, mvp, 0);
            vertices.position(0);
            GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
            GLES20.glEnableVertexAttribArray(aPosition);
            coords.position(0);
            GLES20.glVertexAttribPointer(aCoord, 2, GLES20.GL_FLOAT, false, 0, coords);
            GLES20.glEnableVertexAttribArray(aCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(target, texture);
            GLES20.glUniform1i(uTexture, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glBindTexture(target, 0);
            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glDisableVertexAttribArray(aCoord);
        }

        void release() {
            GLES20.glDeleteProgram(program);
        }
    }

    /** An offscreen colour target of the current viewport's size. */
    static final class FrameBuffer {
        private int[] framebuffer;
        private int[] texture;
        private int width;
        private int height;

        /** Binds the framebuffer, (re)made to the viewport size; returns false if it is incomplete. */
        boolean bind() {
            int[] viewport = new int[4];
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            if (framebuffer == null || viewport[2] != width || viewport[3] != height) {
                release();
                width = viewport[2];
                height = viewport[3];
                framebuffer = new int[1];
                texture = new int[1];
                GLES20.glGenFramebuffers(1, framebuffer, 0);
                TextureHelper.genTextures(texture);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, texture[0], 0);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
            }
            return GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE;
        }

        int texture() {
            return texture == null ? -1 : texture[0];
        }

        void release() {
            if (framebuffer != null) {
                GLES20.glDeleteFramebuffers(1, framebuffer, 0);
                GLES20.glDeleteTextures(1, texture, 0);
                framebuffer = null;
                texture = null;
            }
        }
    }

    /** Row-major engine matrix to a column-major GL matrix. */
    static float[] toGl(Matrix44F matrix) {
        float[] out = new float[16];
        Matrix.transposeM(out, 0, matrix.data, 0);
        return out;
    }

    /**
     * projection * pose * translate(offsetX, offsetY) * scale(size): places the unit quad on the
     * target plane, size being the target's width and height.
     */
    static float[] targetMvp(Matrix44F projection, Matrix44F pose, Vec2F size, float offsetX, float offsetY) {
        float[] model = toGl(pose);
        Matrix.translateM(model, 0, offsetX, offsetY, 0f);
        Matrix.scaleM(model, 0, size.data[0], size.data[1], 1f);
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, toGl(projection), 0, model, 0);
        return mvp;
    }
}
