package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;

import com.brirorio.helpermaxsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWebView;

import brirorio.testing.Screens;

/**
 * The web view page: Robolectric's WebView has no engine, it records the address it is told to
 * load and the scripts handed to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "http://127.0.0.1:8089/glassDemo/index.html";

    private static void sense(ShadowSensorManager sensors, Sensor sensor, long timestamp, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(timestamp).build());
    }

    @Test
    public void pageGetsTheGyroscopeAndOrientation() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) Screens.app().getSystemService(Context.SENSOR_SERVICE));
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(gyroscope);
        sensors.addSensor(orientation);
        WebViewActivity page = Screens.start(WebViewActivity.class, new Intent().putExtra("url", PAGE));
        WebView web = page.findViewById(R.id.system_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());

        // half a second turning at 1 rad/s about x, and the orientation sensor's angles
        sense(sensors, gyroscope, 1_000_000_000L, 1f, 0f, 0f);
        sense(sensors, gyroscope, 1_500_000_000L, 1f, 0f, 0f);
        sense(sensors, orientation, 0, 10f, 20f, 95f);
        String expected = "javascript:jsGyroscopeAndOrientationCallback('28.64789','0.0','0.0','10.0','20.0','95.0')";
        assertTrue(shadow.getLastEvaluatedJavascript(),
                Screens.waitFor(() -> expected.equals(shadow.getLastEvaluatedJavascript()), 3000));

        // a page the server cannot find is told by its title
        shadow.getWebChromeClient().onReceivedTitle(web, "404 找不到页面");
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorNotifyTv).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }
}
