/*
 * Draws a marker over a video preview area. The marker is an animated bitmap, a filled box, or a
 * focus box that shrinks in. setCankao must come first: it stores the overlay size and the ratio
 * to the preview size, and rescales the ten animation frames. The notify* methods set drawType and
 * coordinates, then call invalidate so onDraw picks a branch. setVisibility starts or stops a 200
 * ms Timer. The Timer advances curBitmapInt and asks a main-looper Handler to swap in the next
 * frame.
 */
package brirorio.helpermax.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brirorio.helpermaxsdk.R;

import java.util.Timer;
import java.util.TimerTask;

import brirorio.AppComm;
import brirorio.helpermax.util.BitmapUtil;

public class BrirorioRect extends View {

    /**
     * drawType takes one of these three values, and each value selects one branch of onDraw.
     */
    private final int DRAW_TYPE_MARK_CIRCLE = 1;    // 画bitmap标记方式
    private final int DRAW_TYPE_MARK_RECTANGLE = 2;        // 画框方式
    private final int DRAW_TYPE_FOCUS_RECTANGLE = 3;
    private int drawType = DRAW_TYPE_MARK_CIRCLE;
    private final String TAG = BrirorioRect.class.getSimpleName();

    /**
     * The rects are reused on every draw rather than allocated per frame.
     */
    private Rect frameRect, centerRect;
    private Paint framePaint, centerpaint;
    //采用bitmap方式画标记
    private Bitmap flagBitmap;

    /**
     * Overlay size set by setCankao; the zero default before that call makes every ratio and frame
     * size zero.
     */
    private float mWidth;
    private float mHeight;

    //状态改变的回调接口
    private VisibleStateCallback mVisibleStateCallback;
    //叠加区域的起点位置
    private int mBeginPositionX, mBeginPositionY;
    //取景视频宽高
    private int previewHeight, previewWidth;
    //倍数
    private float xRatio, yRation;
    //重新计算后的左上点坐标
    private int mDisplayX, mDisplayY;
    //画框宽高
    private int mDisplayRectWidth, mDisplayRectHeight;

    /**
     * The index is written on the Timer thread and read in the Handler on the main thread, so the
     * first frame shown after start is index 1.
     */
    Bitmap[] bitmaps = new Bitmap[10];  //bitmap数组，用于标记动画
    int curBitmapInt = 1;               //当前动画帧序号
    private Handler handler;
    Timer markAnimTimer;
    TimerTask markAnimTask;

    private CountDownTimer markHideTimer; //标记隐藏时间
    private Context mContext;
    private int rangeWidth;                 //对焦框外扩距离，逐帧收缩

    public BrirorioRect(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public BrirorioRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public BrirorioRect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * 状态改变的回调接口
     */
    public static abstract class VisibleStateCallback {
        public void onVisible() {
        }

        public void onInVisible() {
        }
    }

    public void setVisibleStateCallback(VisibleStateCallback visibleStateCallback) {
        this.mVisibleStateCallback = visibleStateCallback;
    }

    /**
     * The frames and the task are created before the Handler exists; the task only runs once
     * startMarkAnim schedules it, by which point the Handler is set.
     */
    private void init() {
        framePaint = new Paint();
        centerpaint = new Paint();
        framePaint.setColor(Color.BLUE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        centerpaint.setColor(Color.YELLOW);
        centerpaint.setAlpha(128);
        centerpaint.setStyle(Paint.Style.FILL);
        frameRect = new Rect();
        centerRect = new Rect();


        /**
         * 初始化标记动画
         */
        initMarkAnimBitmap();
        //定时任务
        initMarkTask();
        //handler在主线程刷新bitmap
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateBitmap(bitmaps[curBitmapInt]);

            }
        };

    }


    /**
     * @param left   左上点X轴坐标
     * @param top    左上点Y轴坐标
     * @param width  区域宽
     * @param height 区域高
     * @param pw     叠加区域对应的视频preview宽度
     * @param ph     叠加区域对应的视频preview高度
     */
    public void setCankao(int left, int top, int width, int height, int pw, int ph) {

        mWidth = width;
        mHeight = height;
        mBeginPositionX = left;
        mBeginPositionY = top;

        previewHeight = ph;
        previewWidth = pw;

        // Example: width 1080 over preview width 1920 gives xRatio 0.5625; the int/float mix is
        // fine because mWidth is a float.
        xRatio = mWidth / previewWidth;
        yRation = mHeight / previewHeight;

        rescaleBitmapToFitScreenSize();
    }

    /**
     * Scales every frame to a square of mWidth/10 (1080 gives 108x108) and shows the first one; a
     * second setCankao call rescales the already scaled frames.
     */
    private void rescaleBitmapToFitScreenSize() {

        int i = 0;
        for (Bitmap bitmap : bitmaps) {
            bitmaps[i] = BitmapUtil.getBitmap(bitmap, (int) mWidth / 10, (int) mWidth / 10);
            i++;
        }

        flagBitmap = bitmaps[0];
    }

    /**
     * 画物理坐标
     */
    public void notifyDisplayBitmapChange(float x, float y, float width, float height) {
        // x and y are fractions of the overlay, and the bitmap is centred on the point: 0.5 of
        // 1080 minus half of 108 gives X 486.
        drawType = DRAW_TYPE_MARK_CIRCLE;

        // A size of -1 marks that no box is being drawn in this mode.
        mDisplayRectWidth = -1;
        mDisplayRectHeight = -1;

        mDisplayX = (int) (mWidth * x) - flagBitmap.getWidth() / 2;
        mDisplayY = (int) (mHeight * y) - flagBitmap.getHeight() / 2;

        invalidate();
    }

    /**
     * 画画素坐标
     * @param x      以预览图片左上点为原点的x坐标
     * @param y      以预览图片左上点为原点的y坐标
     * @param width  画框的宽画素
     * @param height 画框的高画素
     */
    public void notifyDisplayRectChange(float x, float y, float width, float height) {
        drawType = DRAW_TYPE_MARK_RECTANGLE;

        // Preview pixels are mapped to overlay pixels with the setCankao ratios. Example: with
        // xRatio 0.5625, origin 0 and x 100, X becomes 56 after truncation.
        mDisplayRectWidth = (int) ((int) width * xRatio);
        mDisplayRectHeight = (int) ((int) height * yRation);
        mDisplayX = (int) ((int) (mBeginPositionX + x) * xRatio);
        mDisplayY = (int) ((int) (mBeginPositionY + y) * yRation);

        invalidate();
    }

    /**
     * 直接画画素坐标
     */
    public void notifyDrawBitmapChange(float x, float y) {

        // Unlike notifyDisplayBitmapChange, the values are used as the bitmap's top-left corner,
        // with no centring and no scaling.
        drawType = DRAW_TYPE_MARK_CIRCLE;

        mDisplayRectWidth = -1;
        mDisplayRectHeight = -1;

        mDisplayX = (int) x ;
        mDisplayY = (int) y ;

        invalidate();

    }

    /**
     * 直接画画素坐标
     */
    public void notifyDrawFocusRectChange(float x, float y) {

        drawType = DRAW_TYPE_FOCUS_RECTANGLE;

        // The box is a square one tenth of the screen width, for example 108 for 1080, and starts
        // expanded by half that size.
        mDisplayRectWidth = AppComm.baseSet.screenWidth / 10;
        mDisplayRectHeight = AppComm.baseSet.screenWidth / 10;

        //放大因子
        rangeWidth = mDisplayRectWidth /2 ;

        mDisplayX = (int) x ;
        mDisplayY = (int) y ;

        invalidate();

    }

    /**
     * A null frame is logged and skipped, so the previous frame stays on screen.
     */
    private void updateBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "BITMAP NULL");
            return;
        }
        flagBitmap = bitmap;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The bitmap mode draws the current animation frame at the top-left computed by the notify
        // call.
        if (drawType == DRAW_TYPE_MARK_CIRCLE) {
            canvas.drawBitmap(flagBitmap, mDisplayX, mDisplayY, framePaint);
        }
        else if (drawType == DRAW_TYPE_MARK_RECTANGLE) {
            framePaint.setColor(Color.BLUE);

            frameRect.left = mDisplayX;
            frameRect.top = mDisplayY;
            frameRect.right = mDisplayX + mDisplayRectWidth;
            frameRect.bottom = mDisplayY + mDisplayRectHeight;

            // The translucent yellow fill is inset 2 px inside the 4 px blue stroke.
            centerRect.left = mDisplayX + 2;
            centerRect.top = mDisplayY + 2;
            centerRect.right = mDisplayX + mDisplayRectWidth - 2;
            centerRect.bottom = mDisplayY + mDisplayRectHeight - 2;

            canvas.drawRect(frameRect, framePaint);

            canvas.drawRect(centerRect, centerpaint);
        }
        else if (drawType == DRAW_TYPE_FOCUS_RECTANGLE){

            framePaint.setColor(Color.WHITE);

            // The rect is centred on the point, with a half-size of width/2 plus rangeWidth.
            centerRect.left = mDisplayX - mDisplayRectWidth /2- rangeWidth;
            centerRect.top = mDisplayY - mDisplayRectWidth /2- rangeWidth;;
            centerRect.right = mDisplayX + mDisplayRectWidth /2+ rangeWidth;;
            centerRect.bottom = mDisplayY + mDisplayRectHeight /2+ rangeWidth;;

            // Each frame shrinks the box by 10 px per side and requests another draw. With
            // rangeWidth 54 the frames use 54, 44, … 4, then -6. At -6 the loop stops, so the
            // final box is 6 px smaller per side than the base size.
            if (rangeWidth > 0){
                rangeWidth -= 10;
                invalidate();
            }

            canvas.drawRect(centerRect, framePaint);

        }
    }

    /**
     * 初始化标记动画
     */
    private void initMarkAnimBitmap() {
        // Frames are decoded at full resource size and stay that way until setCankao rescales
        // them.
        bitmaps[0] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_1);
        bitmaps[1] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_2);
        bitmaps[2] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_3);
        bitmaps[3] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_4);
        bitmaps[4] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_5);
        bitmaps[5] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_6);
        bitmaps[6] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_7);
        bitmaps[7] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_8);
        bitmaps[8] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_9);
        bitmaps[9] = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_10);

        flagBitmap = bitmaps[0];
    }

    //开始和停止动画
    private void startMarkAnim() {
        // Stopping first keeps a single timer running. A fresh TimerTask is built because a
        // cancelled task cannot be scheduled again.
        stopMarkAnim();
        markAnimTimer = new Timer();
        initMarkTask();
        // One frame every 200 ms cycles the ten frames in 2 seconds.
        markAnimTimer.schedule(markAnimTask, 0, 200);  //定时执行任务
    }

    private void initMarkTask() {
        markAnimTask = new TimerTask() {

            @Override
            public void run() {
                //发送通知给handler更新视图
                handler.sendEmptyMessage(0);

                //累计
                if (curBitmapInt < 9)
                    curBitmapInt++;
                else
                    curBitmapInt = 0;
            }
        };
    }

    private void stopMarkAnim() {
        // Both the timer and its task are cancelled and nulled, so calling this twice is harmless.
        if (markAnimTimer != null) {
            markAnimTimer.cancel();
            markAnimTimer = null;
        }

        if (markAnimTask != null) {
            markAnimTask.cancel();
            markAnimTask = null;
        }

    }

    /**
     * 设置是否可见，如果可见开始画标记动画，反之停止画标记动画
     *
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any value other than VISIBLE, including INVISIBLE, stops the animation and fires
        // onInVisible.
        if (visibility == View.VISIBLE) {
            startMarkAnim();
            if (mVisibleStateCallback != null) {
                mVisibleStateCallback.onVisible();
            }
        } else {
            stopMarkAnim();
            if (mVisibleStateCallback != null) {
                mVisibleStateCallback.onInVisible();
            }
        }
    }

    /**
     * 设置可见一段时间后隐藏，比如5秒
     *
     * @param visibility
     * @param visabilityTimeMillis
     */
    public void setVisibility(int visibility, long visabilityTimeMillis) {
        setVisibility(visibility);
        if (markHideTimer != null) {
            markHideTimer.cancel();
        }
        // The tick interval equals the whole duration, so only onFinish matters and it hides the
        // view after the delay. The old timer is cancelled first, so the latest call sets the
        // deadline.
        markHideTimer = new CountDownTimer(visabilityTimeMillis, visabilityTimeMillis) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                setVisibility(View.GONE);
            }
        };
        markHideTimer.start();
    }

    /**
     * Cancels the pending hide and the frame timer; neither is stopped by detaching the view.
     */
    public void onDestory() {
        if (markHideTimer != null) {
            markHideTimer.cancel();
            markHideTimer = null;
        }
        stopMarkAnim();
    }

}
