/*
 * Shows simulated device readings that refresh every second. A Timer thread fills the int fields
 * with random values, then posts to the UI thread to write them into the four TextViews looked up
 * in onCreate. On the first launch with the voice-assistant setting off, it saves the setting as
 * on and starts BaseChannelService with command 406. onDestroy stops the timer.
 */
package brirorio.helpermax.glass.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import brirorio.AppComm;
import brirorio.helpermax.service.BaseChannelService;

public class DeviceRuningInfoActivity extends Activity {
    TextView voltageValueTv;
    TextView electricityValueTv;
    TextView temperatureValueTv;
    TextView totalElectricityNumberValueTv;
    int voltageValue;
    int electricityValue;
    int temperatureValue;
    int totalElectricityNumberValue;
    Timer timer = new Timer();
    /**
     * This runs on the Timer's background thread, so the views are only touched inside
     * runOnUiThread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // nextInt(n) yields 0 to n-1, so the ranges are voltage 210–229, current 10–14,
            // temperature 60–69 and total 1100–1299.
            voltageValue = new Random().nextInt(20) + 210;
            electricityValue = new Random().nextInt(5) + 10;
            temperatureValue = new Random().nextInt(10) + 60;
            totalElectricityNumberValue = new Random().nextInt(200) + 1100;

            DeviceRuningInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    voltageValueTv.setText(voltageValue + "");
                    electricityValueTv.setText(electricityValue + "");
                    temperatureValueTv.setText(temperatureValue + "");
                    totalElectricityNumberValueTv.setText(totalElectricityNumberValue + "");
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_runing_info);

        voltageValueTv = (TextView) findViewById(R.id.voltageValue);
        electricityValueTv = (TextView) findViewById(R.id.electricityValue);
        temperatureValueTv = (TextView) findViewById(R.id.temperatureValue);
        totalElectricityNumberValueTv = (TextView) findViewById(R.id.totalElectricityValue);

        // The flag is saved before the service starts, so later launches skip this block while the
        // stored setting stays true.
        if (!AppComm.baseSet.isVoiceAssistantOpen) {
            AppComm.baseSet.isVoiceAssistantOpen = true;
            AppComm.baseSet.Save();
            startFlyTecVoiceAssist();
        }
        // The first tick comes after one second, then one every second; the views must already be
        // assigned above.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both the task and the timer ends the timer thread, which would otherwise keep
        // posting updates after the activity is gone.
        task.cancel();
        timer.purge();
        timer.cancel();
    }

    private void startFlyTecVoiceAssist() {
        Intent intent = new Intent(this, BaseChannelService.class);
        intent.putExtra("command", 406);
        startService(intent);
    }
}
