/*
 * Shows a static device-instruction screen by inflating its layout on creation, with no other
 * behaviour or state.
 */
package brirorio.helpermax.glass.demo;

import android.app.Activity;
import android.os.Bundle;

import com.brirorio.helpermaxsdk.R;

public class DeviceInstructionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_instruction);
    }
}
