/*
 * Draws a battery icon with a fill bar, a head and a percentage label. With auto update on, it
 * keeps itself current from battery broadcasts registered while attached. Two levels are kept:
 * truePower is the real percentage shown as text, and mPower is the fill level drawn. While
 * charging, an RxJava one-second interval steps mPower upward to animate the fill, and it stops
 * when isCharing turns false. Colours come from a day or night mode attribute, and onDraw
 * overrides them by charge level.
 */
package brirorio.helpermax.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brirorio.helpermaxsdk.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import brirorio.AppComm;

public class BatteryView extends View {


    private Context mContext;

    /**
     * mPower is the animated fill level; truePower is the reported level and is the number in the
     * label.
     */
    private int mPower = 100;
    private int truePower = 100;
    private PowerChangeCallback mPowerChangeCallback;
    private IntentFilter intentFilter;
    /**
     * battery_width and battery_height are overwritten in onLayout, so these defaults only hold
     * before the first layout.
     */
    int battery_left = 0;
    int battery_top = 0;
    int battery_width = 25;
    int battery_height = 15;

    private final int DAY_MODE = 0x00;

    private final int NIGHT_MODE = 0x01;

    //日夜切换按钮模式,默认将日间模式
    private int mode = DAY_MODE;

    //是否自动更新，根据电量充放电状态
    private boolean autoUpdate = true;

    /**
     * The current colours are recomputed in every onDraw from the original colours, which keep the
     * mode's base values.
     */
    private int boarderPaintColor = Color.WHITE;        //电池外框颜色
    private int boarderPaintOriginalColor = Color.WHITE;   //原始电池外框颜色

    private int fillPaintColor = Color.WHITE;           //电池填充颜色
    private int fillPaintOriginalColor = Color.WHITE;      //原始填充颜色

    private boolean isCharing = false;

    private Disposable chargeDisposable;

    public BatteryView(Context context) {
        super(context);
        mContext = context;
        initSystembroadcastAndFilter();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSystembroadcastAndFilter();
        getAttributes(context, attrs);

    }

    public interface PowerChangeCallback {
        void onPowerChange(int power);

        void onPowerConnected(int power);

        void onPowerDisConnected(int power);
    }

    public void setPowerChangeCallback(PowerChangeCallback powerChangeCallback) {
        this.mPowerChangeCallback = powerChangeCallback;
    }


    /**
     * Only the two-argument constructor reads attributes. A view made in code keeps the white day
     * colours and auto update on.
     */
    private void getAttributes(Context context, AttributeSet attrs) {

        TypedArray arrts = context.obtainStyledAttributes(attrs, R.styleable.BatteryView);

        mode = arrts.getInt(R.styleable.BatteryView_mode, DAY_MODE);

        autoUpdate = arrts.getBoolean(R.styleable.BatteryView_auto_update, true);

        //白天模式
        if (mode == DAY_MODE) {
            boarderPaintColor = Color.WHITE;
            boarderPaintOriginalColor = Color.WHITE;

            fillPaintColor = Color.WHITE;
            fillPaintOriginalColor = Color.WHITE;
        }
        //夜间模式
        else {
            boarderPaintColor = Color.GRAY;
            boarderPaintOriginalColor = Color.GRAY;

            fillPaintColor = Color.BLACK;
            fillPaintOriginalColor = Color.BLACK;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Receivers are registered only while attached. If charging was seen earlier and the
        // stream was disposed on detach, it restarts here.
        if (autoUpdate)
            registerCommonRCVR();
        if (isCharing && chargeDisposable == null)
            startBatteryChargeAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters and disposes the charge stream, so no timer updates a detached view.
        if (autoUpdate)
            unregisterCommonRCVR();
        if (chargeDisposable != null) {
            chargeDisposable.dispose();
            chargeDisposable = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The body takes a third of the view width and the full height, leaving the rest for the
        // head and the label.
        battery_width = getWidth() / 3;
        battery_height = getHeight();

        // Charging is picked up on a layout pass when no charge stream runs yet.
        if (autoUpdate && AppComm.isCharging && !isCharing) {
            isCharing = true;
            startBatteryChargeAnimation();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int battery_width = this.battery_width;
        //设置默认电池头部绘制参数
        int battery_head_width = battery_width / 8;
        int battery_head_height = battery_width / 8;

        int battery_inside_margin = 3;

        //电量状态画笔颜色
        if (isCharing) {
            boarderPaintColor = boarderPaintOriginalColor;
            fillPaintColor = Color.GREEN;
        } else {
            if (mPower > 25) {
                boarderPaintColor = boarderPaintOriginalColor;
                fillPaintColor = fillPaintOriginalColor;
            } else if (mPower > 15) {
                boarderPaintColor = boarderPaintOriginalColor;
                fillPaintColor = getResources().getColor(R.color.orange);
            } else if (mPower > 10) {
                boarderPaintColor = boarderPaintOriginalColor;
                fillPaintColor = Color.RED;
            } else {
                boarderPaintColor = Color.RED;
                fillPaintColor = Color.RED;
            }
        }

        Paint boarderPaint = new Paint();

        boarderPaint.setColor(boarderPaintColor);
        boarderPaint.setAntiAlias(true);
        boarderPaint.setStyle(Paint.Style.STROKE);
        boarderPaint.setStrokeWidth(3f);

        //画电池外边框
        Rect rect = new Rect(battery_left, battery_top, battery_left + this.battery_width, battery_height + battery_top);
        canvas.drawRect(rect, boarderPaint);

        // Levels under 50 get 5 points more fill. Example: 20 fills 25 %, so in a 30 px body the
        // bar is (30 - 6) × 0.25 = 6 px wide.
        float power_percent = mPower / 100.0f;

        if (mPower < 50) {
            power_percent = (mPower + 5) / 100.0f;
        }

        Paint fillPaint = new Paint(boarderPaint);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillPaintColor);

        //画电池内容体
        if (power_percent != 0) {
            int p_left = battery_left + battery_inside_margin;
            int p_top = battery_top + battery_inside_margin;
            int p_right = (int) ((battery_width - battery_inside_margin * 2) * power_percent) + p_left;
            int p_bottom = battery_height + p_top - battery_inside_margin * 2;

            Rect fillRect = new Rect(p_left, p_top, p_right, p_bottom);
            canvas.drawRect(fillRect, fillPaint);
        }


        //画电池头部
        int h_left = battery_left + battery_width;
        // The head is a square of width/8, centred vertically against the body's right edge.
        int h_top = battery_top + battery_height / 2 - battery_head_height / 2;
        int h_right = h_left + battery_head_width;
        int h_bottom = h_top + battery_head_height;

        Rect headRect = new Rect(h_left, h_top, h_right, h_bottom);
        fillPaint.setColor(boarderPaintColor);
        canvas.drawRect(headRect, fillPaint);

        //画电池文字
        Paint txtPaint = new Paint(boarderPaint);
        txtPaint.setStyle(Paint.Style.FILL);
        // The label uses the mode's original fill colour, so it does not turn red or green with
        // the bar.
        txtPaint.setColor(fillPaintOriginalColor);
        //字体大小
        txtPaint.setTextSize(battery_height * 1.4f);

        // The label shows truePower, so the number stays steady while the charging animation moves
        // the bar.
        String batteryStr = truePower + "%";

        int s_x = battery_left + battery_width + battery_head_width + battery_head_height;
        int s_y = battery_height;
        canvas.drawText(batteryStr, s_x, s_y, txtPaint);

    }

    /**
     * Only the drawn level changes here, clamped at 0; truePower and the label are untouched.
     */
    private void setAnimationBattery(int _iBattery) {

        mPower = _iBattery;
        if (mPower < 0) {
            mPower = 0;
        }
        this.invalidate();

    }

    /**
     * A public setter that updates both levels. The label keeps a negative value even though the
     * fill is clamped to 0.
     */
    public void setBattery(int _iBattery) {

        mPower = _iBattery;
        truePower = _iBattery;
        if (mPower < 0) {
            mPower = 0;
        }
        this.invalidate();
    }

    /**
     * One receiver and filter are built once and reused on each attach, covering level changes and
     * plug and unplug events.
     */
    private void initSystembroadcastAndFilter() {
        systemRCVR = new SystemBroadcastRCVR();
        intentFilter = new IntentFilter();
        //监听电量变化
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        //监听充电
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        //监听放电
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    }

    private SystemBroadcastRCVR systemRCVR;

    private void registerCommonRCVR() {

        // The same receiver is registered with the context and, if present, the shared app
        // broadcast manager, so events from either source update the view.
        if (systemRCVR != null) {
            mContext.registerReceiver(systemRCVR, intentFilter);
            if (AppComm.broadcastManager != null)
                AppComm.broadcastManager.registerReceiver(systemRCVR, intentFilter);
        }
    }

    private void unregisterCommonRCVR() {
        if (systemRCVR != null) {
            mContext.unregisterReceiver(systemRCVR);
            if (AppComm.broadcastManager != null)
                AppComm.broadcastManager.unregisterReceiver(systemRCVR);
        }


    }

    private class SystemBroadcastRCVR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            //电量变化
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Percent is level over scale. For example 45 of 50 gives 90; truncation means
                // 99.9 shows as 99.
                int level = intent.getIntExtra("level", -1);//当前电量
                int total = intent.getIntExtra("scale", -1);//总电量
                int percent = (int) (((float) level / total) * 100);// 计算手机当前电量(百分比)
                truePower = percent;
                setAnimationBattery(truePower);

                if (mPowerChangeCallback != null)
                    mPowerChangeCallback.onPowerChange(truePower);

            }
            //充电
            else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                // Plugging in starts a new interval stream each time the event arrives.
                isCharing = true;
                if (mPowerChangeCallback != null)
                    mPowerChangeCallback.onPowerConnected(truePower);

                startBatteryChargeAnimation();
            }
            //放电
            else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {

                if (mPowerChangeCallback != null)
                    mPowerChangeCallback.onPowerDisConnected(truePower);

                // Clearing the flag ends the stream at its next tick through takeWhile, and
                // onComplete then restores the real level.
                isCharing = false;

            }


        }
    }

    private void startBatteryChargeAnimation() {


        // The stream ticks every second on the io scheduler, is observed on the main thread, and
        // runs while isCharing holds.
        Observable.interval(1, TimeUnit.SECONDS).takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Throwable {
                        return isCharing;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        chargeDisposable = disposable;


                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {

                        // Each tick adds 10, snaps to 100 once it would pass 100, then drops back
                        // to the real level. From 73: 83, 93, 100, 73, 83, and so on.
                        if (mPower + 10 <= 100) {
                            mPower += 10;
                        } else if (mPower + 10 > 100 && mPower + 10 < 110) {
                            mPower = 100;
                        } else {
                            mPower = truePower;
                        }
                        setAnimationBattery(mPower);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        setAnimationBattery(truePower);
                    }
                });

    }


}
