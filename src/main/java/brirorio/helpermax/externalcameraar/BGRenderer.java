package brirorio.helpermax.externalcameraar;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.grafika.gles.GlUtil;
import brirorio.helpermax.util.grafika.utils.BufferHelper;
import brirorio.helpermax.util.grafika.utils.TextureHelper;
import cn.easyar.Matrix44F;

/**
 * Draws the camera image behind the AR content. upload takes the image in the engine's pixel
 * format (1 gray, 2 NV21, 3 NV12); render draws it with the image projection into a framebuffer,
 * copies that to the screen and returns the framebuffer texture for recording.
 */
public class BGRenderer {
    private static final String TAG = "BGRenderer";
    private static final int FORMAT_GRAY = 1;
    private static final int FORMAT_NV21 = 2;
    private static final int FORMAT_NV12 = 3;

    private static final String YUV_FRAGMENT =
            "precision mediump float;\n" +
            "varying vec2 vCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform sampler2D uChroma;\n" +
            "uniform int uFormat;\n" +
            "void main() {\n" +
            "    float y = texture2D(uTexture, vCoord).r;\n" +
            "    vec4 c = texture2D(uChroma, vCoord);\n" +
            "    float u = 0.5;\n" +
            "    float v = 0.5;\n" +
            "    if (uFormat == 2) { v = c.r; u = c.a; }\n" +
            "    else if (uFormat == 3) { u = c.r; v = c.a; }\n" +
            "    y = 1.1643 * (y - 0.0625);\n" +
            "    u = u - 0.5;\n" +
            "    v = v - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.5958 * v, y - 0.39173 * u - 0.8129 * v, y + 2.017 * u, 1.0);\n" +
            "}\n";

    private final int program;
    private final int uMatrix;
    private final int aPosition;
    private final int aCoord;
    private final int uTexture;
    private final int uChroma;
    private final int uFormat;
    private final FloatBuffer vertices = BufferHelper.getFloatBuffer(ArGl.FULL_QUAD);
    private final FloatBuffer coords = BufferHelper.getFloatBuffer(ArGl.IMAGE_COORDS);
    private final ArGl.TextureQuad screenQuad;
    private final ArGl.FrameBuffer frameBuffer = new ArGl.FrameBuffer();
    private final int[] textures = new int[2];
    private int format;
    private boolean hasImage;
    private boolean reportedFormat;

    /** Made on the GL thread. */
    public BGRenderer(Context context) {
        program = GlUtil.createProgram(ArGl.VERTEX_SHADER, YUV_FRAGMENT);
        uMatrix = GLES20.glGetUniformLocation(program, "uMatrix");
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aCoord = GLES20.glGetAttribLocation(program, "aCoord");
        uTexture = GLES20.glGetUniformLocation(program, "uTexture");
        uChroma = GLES20.glGetUniformLocation(program, "uChroma");
        uFormat = GLES20.glGetUniformLocation(program, "uFormat");
        screenQuad = new ArGl.TextureQuad(false, ArGl.FULL_QUAD, ArGl.GL_COORDS);
        TextureHelper.genTextures(textures);
    }

    /** Uploads one camera image; images in other formats are skipped. */
    public void upload(int format, int width, int height, ByteBuffer data) {
        if (format != FORMAT_GRAY && format != FORMAT_NV21 && format != FORMAT_NV12) {
            if (!reportedFormat) {
                reportedFormat = true;
                LogUtil.e(TAG, "unsupported camera image format " + format);
            }
            return;
        }
        if (data.remaining() < width * height) {
            return;
        }
        this.format = format;
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        data.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        if (format != FORMAT_GRAY && data.capacity() >= width * height * 3 / 2) {
            data.position(width * height);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0,
                    GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, data.slice());
            data.position(0);
        } else {
            this.format = FORMAT_GRAY;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        hasImage = true;
    }

    /** Draws the last image; returns the texture holding it as shown, or -1 before any image. */
    public int render(Matrix44F imageProjection) {
        if (!hasImage) {
            return -1;
        }
        if (!frameBuffer.bind()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return -1;
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(uMatrix, 1, false, ArGl.toGl(imageProjection), 0);
        vertices.position(0);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(aPosition);
        coords.position(0);
        GLES20.glVertexAttribPointer(aCoord, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glEnableVertexAttribArray(aCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(uTexture, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GLES20.glUniform1i(uChroma, 1);
        GLES20.glUniform1i(uFormat, format);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aCoord);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        screenQuad.draw(frameBuffer.texture(), ArGl.IDENTITY);
        return frameBuffer.texture();
    }

    public void dispose() {
        GLES20.glDeleteTextures(2, textures, 0);
        GLES20.glDeleteProgram(program);
        screenQuad.release();
        frameBuffer.release();
    }
}
