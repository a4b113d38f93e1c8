/*
 * Overlays a text watermark on each frame. setWaterMarkText renders the text over a translucent
 * black background into mBitmap. onDrawFrame copies the input texture into the framebuffer,
 * uploads mBitmap into its own texture and blends it into a viewport the size of the bitmap,
 * placed by align on a 3x3 grid. onReady must run first because it creates the watermark texture,
 * and nothing is drawn until text is set. Bitmap creation, upload, drawing and release share one
 * lock, so a bitmap is not swapped or recycled during an upload or draw.
 */
package brirorio.helpermax.util.grafika.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.grafika.utils.TextureHelper;

public class StickFilter extends BaseFrameFilter {


    private Bitmap mBitmap;
    private int[] mTextureId;
    private Object lock = new Object();
    private String waterMarkText;
    int align;
    /**
     * Pixel distance between the watermark and the nearest frame edges for the edge-aligned
     * positions.
     */
    int xMargin = 40;
    int yMargin = 20;
    /**
     * Chooses a rounded background with padding on every side instead of a plain strip with
     * horizontal padding only.
     */
    boolean isCirleBgRect = false;
    /**
     * Set by createText from the font height and read by initFontBitmap and createBackground, so
     * createText has to run before them.
     */
    int xPadding;
    int yPadding;
    Bitmap srcBitmap;
    int bgWidth;
    int bgHeight;


    public StickFilter(Context context) {
        super(context, R.raw.base_vertex, R.raw.base_fragment);
    }

    public void setWaterMarkText(String waterMarkText, int align) {
        this.waterMarkText = waterMarkText;
        this.align = align;
        initFontBitmap(waterMarkText);
    }

    @Override
    public void onReady(int width, int height) {
        super.onReady(width, height);
        // The watermark texture is generated here, since generating textures needs the GL context.
        genWaterMarkTexture();
    }

    private void genWaterMarkTexture() {
        mTextureId = new int[1];
        TextureHelper.genTextures(mTextureId);
    }

    private void bindWaterMarkWithTexture() {
        synchronized (lock) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * 先绘制原画面，再叠加水印
     */
    @Override
    public int onDrawFrame(int textureID) {
        if (waterMarkText == null) return textureID;
        if (mBitmap != null) {
            // Re-uploaded every frame because setWaterMarkText may have replaced mBitmap since the
            // last one.
            bindWaterMarkWithTexture();
        }
        // The first pass copies the input frame unchanged into framebuffer 0 at full size; the
        // watermark is blended on top of it afterwards.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glUseProgram(mProgramId);

        vertexData.position(0);
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, vertexData);
        GLES20.glEnableVertexAttribArray(vPosition);
        textureData.position(0);
        GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, textureData);
        GLES20.glEnableVertexAttribArray(vCoord);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(vTexture, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        drawStick();
        return mFrameBufferTextures[0];
    }

    private void drawStick() {
        synchronized (lock) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // The destination is scaled by one minus the source alpha and the source colour is
            // added as-is, treating it as already multiplied by alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // Shrinks the viewport to the bitmap, so the same full-screen quad draws the watermark
            // at one texel per pixel.
            setViewPosition();


            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
            GLES20.glUseProgram(mProgramId);

            vertexData.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, vertexData);
            GLES20.glEnableVertexAttribArray(vPosition);

            textureData.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, textureData);
            GLES20.glEnableVertexAttribArray(vCoord);


            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId[0]);
            GLES20.glUniform1i(vTexture, 0);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    private void setViewPosition() {
        int vWidth = mBitmap.getWidth();
        int vHeight = mBitmap.getHeight();
        // An align value outside 0-8 keeps these defaults, which match case 0.
        int vX = xMargin;
        int vY = yMargin;
        // align: 0-8 按 3x3 网格排列，从左到右、从上到下
        switch (align) {
            case 0:
                vX = xMargin;
                vY = yMargin;
                break;
            case 1:
                // Example: frame 1280 wide, bitmap 200 wide; align 1 gives vX = 640 - 100 = 540,
                // and align 8 gives vX = 1280 - 200 - 40 = 1040.
                vX = mWidth / 2 - vWidth / 2;
                vY = yMargin;
                break;
            case 2:
                vX = mWidth - vWidth - xMargin;
                vY = yMargin;
                break;
            case 3:
                vX = xMargin;
                vY = mHeight / 2 - vHeight / 2;
                break;
            case 4:
                vX = mWidth / 2 - vWidth / 2;
                vY = mHeight / 2 - vHeight / 2;
                break;
            case 5:
                vX = mWidth - vWidth - xMargin;
                vY = mHeight / 2 - vHeight / 2;
                break;
            case 6:
                vX = xMargin;
                vY = mHeight - vHeight - yMargin;
                break;
            case 7:
                vX = mWidth / 2 - vWidth / 2;
                vY = mHeight - vHeight - yMargin;
                break;
            case 8:
                vX = mWidth - vWidth - xMargin;
                vY = mHeight - vHeight - yMargin;
                break;
        }
        GLES20.glViewport(vX, vY, vWidth, vHeight);
    }

    @Override
    public void release() {
        // Recycling under the lock lets an upload already in progress finish first; nulling the
        // fields makes a second release skip the recycle.
        super.release();
        synchronized (lock) {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            if (srcBitmap != null) {
                srcBitmap.recycle();
            }
            mBitmap = null;
            srcBitmap = null;
        }
    }

    public Bitmap initFontBitmap(String text) {
        synchronized (lock) {
            //设置字色
            Bitmap tBitmap = createText(text);
            //设置背景色
            if (srcBitmap == null || srcBitmap.getWidth() != tBitmap.getWidth() + xPadding
                    || srcBitmap.getHeight() != tBitmap.getHeight() + yPadding) {
                if (srcBitmap != null) {
                    srcBitmap.recycle();
                }
                srcBitmap = createBackground(tBitmap.getWidth(), tBitmap.getHeight());
                bgWidth = srcBitmap.getWidth();
                bgHeight = srcBitmap.getHeight();
            }

            Paint paint = new Paint();
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            // Example: a 300x40 text with xPadding 20 gives a 320x40 background and a 324x40
            // watermark bitmap.
            mBitmap = Bitmap.createBitmap(bgWidth + 4, bgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            if (yPadding == 0) {
                // Example: font height 40 with the plain background gives xPadding 20 and yPadding
                // 0, so the text goes at (10, 4); the rounded style gives 40 and 20, so the text
                // goes at (20, 13).
                canvas.drawBitmap(tBitmap, xPadding / 2, xPadding / 5, paint);
            } else {
                canvas.drawBitmap(tBitmap, xPadding / 2, yPadding * 2 / 3, paint);
            }

            // DST_OVER paints the background behind the text already on the canvas instead of over
            // it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
                canvas.drawBitmap(srcBitmap, 0, 0, paint);
            } else {
                canvas.drawBitmap(srcBitmap, 2, 0, paint);
            }
            tBitmap.recycle();
            paint.setXfermode(null);
        }
        return mBitmap;
    }

    public Bitmap createBackground(int contW, int contH) {
        Bitmap bgBitmap = Bitmap.createBitmap(contW + xPadding, contH + yPadding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgBitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // Alpha 80 out of 255 makes the black background translucent.
        paint.setAlpha(80);
        if (isCirleBgRect)
            canvas.drawRoundRect(new RectF(0, 0, contW + xPadding, contH + yPadding), contH, contH, paint);
        else
            canvas.drawRect(new Rect(0, 0, contW + xPadding, contH), paint);
        return bgBitmap;
    }

    public Bitmap createText(String text) {
        //设置字色
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);

        Typeface typeface = Typeface.create("宋体", Typeface.BOLD);
        textPaint.setTypeface(typeface);

        textPaint.setAntiAlias(true);
        if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
            textPaint.setTextSize(AppComm.getContext().getResources().getDimension(R.dimen.size_14sp));

        } else {
            textPaint.setTextSize(AppComm.getContext().getResources().getDimension(R.dimen.water_mark_txt_size));
        }

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Line height spans the font's full top-to-bottom extent rather than the measured bounds
        // of this particular text.
        int height = fontMetricsInt.bottom - fontMetricsInt.top;

        Rect bounds = new Rect();
        text = text.replace("", "");
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int txtWidth = bounds.width();
        if (isCirleBgRect) {
            xPadding = height;
            yPadding = height / 2;
        } else {
            xPadding = height / 2;
            yPadding = 0;
        }
        // On this model the text bitmap spans the screen width minus 30 pixels with no horizontal
        // padding, whatever the text length.
        if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
            xPadding = 0;
            txtWidth = AppComm.baseSet.screenWidth - 30;
        }
        // Width is kept at least 1 because Bitmap.createBitmap throws for zero width, which empty
        // text would produce.
        Bitmap textBitmap = Bitmap.createBitmap(Math.max(txtWidth, 1), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        // Placing the baseline at -ascent starts the text at the top edge of the bitmap.
        canvas.drawText(text, 0, -fontMetricsInt.ascent, textPaint);
        return textBitmap;
    }
}
