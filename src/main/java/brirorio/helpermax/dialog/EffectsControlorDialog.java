package brirorio.helpermax.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import brirorio.helpermax.util.grafika.filter.EffectFilter;

/**
 * Seven seek bars that set filter parameters through EffectFilter.setValue, each with a percent
 * label.
 */
public class EffectsControlorDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
    private SeekBar sbBrightness;    //亮度
    private SeekBar sbFillLight;
    private SeekBar sbContrast;      //对比度
    private SeekBar sbAutoFix;
    private SeekBar sbSaturate;      //饱和度
    private SeekBar sbSharpen;       //锐化
    private SeekBar sbTemperature;   //色温

    private TextView tvBrightness;   //亮度
    private TextView tvFillLight;
    private TextView tvContrast;     //对比度
    private TextView tvAutoFix;
    private TextView tvSaturate;     //饱和度
    private TextView tvSharpen;      //锐化
    private TextView tvTemperature;  //色温

    public EffectsControlorDialog(Context context) {
        super(context);
    }

    public EffectsControlorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effects_control);
        init();
    }

    /**
     * Only temperature (50) and sharpen (20) get a starting value here; the other bars keep the
     * value from the layout.
     */
    public void init() {
        sbBrightness = (SeekBar) findViewById(R.id.sb_brightness);
        sbContrast = (SeekBar) findViewById(R.id.sb_contrast);
        sbFillLight = (SeekBar) findViewById(R.id.sb_fill_light);
        sbAutoFix = (SeekBar) findViewById(R.id.sb_autofix);
        sbSaturate = (SeekBar) findViewById(R.id.sb_saturate);
        sbSharpen = (SeekBar) findViewById(R.id.sb_sharppen);
        sbTemperature = (SeekBar) findViewById(R.id.sb_temperature);

        tvBrightness = (TextView) findViewById(R.id.tv_brightness);
        tvContrast = (TextView) findViewById(R.id.tv_contrast);
        tvFillLight = (TextView) findViewById(R.id.tv_fill_light);
        tvAutoFix = (TextView) findViewById(R.id.tv_autofix);
        tvSaturate = (TextView) findViewById(R.id.tv_saturate);
        tvSharpen = (TextView) findViewById(R.id.tv_sharpen);
        tvTemperature = (TextView) findViewById(R.id.tv_temperature);

        //Temperature
        tvTemperature.setText("50%");
        // setProgress with listeners not yet attached does not reach EffectFilter, so the filter's
        // own defaults must match these numbers.
        sbTemperature.setProgress(50);

        //Sharpen
        tvSharpen.setText("20%");
        sbSharpen.setProgress(20);

        // Listeners are attached after the initial values so that setup does not push values to
        // the filter.
        sbBrightness.setOnSeekBarChangeListener(this);
        sbContrast.setOnSeekBarChangeListener(this);
        sbFillLight.setOnSeekBarChangeListener(this);
        sbAutoFix.setOnSeekBarChangeListener(this);
        sbSaturate.setOnSeekBarChangeListener(this);
        sbSharpen.setOnSeekBarChangeListener(this);
        sbTemperature.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        //设置滤镜特效参数值
        int tag = -1;
        if (seekBar.getId() == R.id.sb_brightness) {
            tag = R.id.brightness;
            tvBrightness.setText(progress + "%");

        } else if (seekBar.getId() == R.id.sb_contrast) {
            tag = R.id.contrast;
            tvContrast.setText(progress + "%");

        } else if (seekBar.getId() == R.id.sb_fill_light) {
            tag = R.id.filllight;
            tvFillLight.setText(progress + "%");

        } else if (seekBar.getId() == R.id.sb_autofix) {
            tag = R.id.autofix;
            tvAutoFix.setText(progress + "%");

        } else if (seekBar.getId() == R.id.sb_saturate) {
            tag = R.id.saturate;
            tvSaturate.setText(progress + "%");

        } else if (seekBar.getId() == R.id.sb_sharppen) {
            tag = R.id.sharpen;
            tvSharpen.setText(progress + "%");

        } else if (seekBar.getId() == R.id.sb_temperature) {
            tag = R.id.temperature;
            tvTemperature.setText(progress + "%");
        }

        if (tag != -1) {
            // The bar's progress is passed through unchanged; for example, 35 on the contrast bar
            // sends 35 for R.id.contrast.
            EffectFilter.setValue(tag, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
