/*
 * Reroutes call audio through DorleRexManager when wired headsets or Bluetooth devices connect or
 * disconnect, with separate handling for each device model. Wired plug events route audio to the
 * headphone, Bluetooth or the speaker, or call DorleRexManager.restart on the SFG_400 model.
 * Bluetooth ACL events either route or restart, and on SFG_400 they also show a switch dialog for
 * a fixed time. A static timestamp throttles SFG_400 Bluetooth events, so a repeat within nine
 * seconds is ignored.
 */
package brirorio.helpermax.broadcastreceiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dorlerex.sdk.DorleRexOutput;

import brirorio.helpermax.dialog.BluetoothSwitchDialog;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.audio.DorleRexManager;

public class HeadSetConnectStateReceiver extends BroadcastReceiver
{
	private final String TAG = "helpermaxReceiver";
	/**
	 * Message code that makes mHandler call DorleRexManager.restart(0, true).
	 */
	private final int DELAY_SWITCH_TO_BLUETOOTH = 100;

	private final String ACTION_SFG400_ACL_DISCONNECTED = "android.bluetooth.device.action.IV_ACL_DISCONNECTED";
	private final String ACTION_SFG400_ACL_CONNECTED = "android.bluetooth.device.action.IV_ACL_CONNECTED";

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * the receiver.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DELAY_SWITCH_TO_BLUETOOTH:
					DorleRexManager.restart(0, true);

					break;

				default:
					break;
			}
		}
	};
	BluetoothSwitchDialog bluetoothSwitchDialog;


	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The dialog is built once per receiver instance, from the first context received.
		if(bluetoothSwitchDialog == null) {
			bluetoothSwitchDialog = new BluetoothSwitchDialog(context);
		}

		if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {  //有线耳机
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0)//拔出耳机
				{
					// On unplug, SFG_400 calls restart with its second argument true only when a
					// Bluetooth headset is on; other models route to Bluetooth if one is on, and
					// to the speaker otherwise.
					if (DeviceModelUtil.isModelSFG_400() && DorleRexManager.isBluetoothHeadsetOn()) {
						DorleRexManager.restart(0, true);
					} else if (DeviceModelUtil.isModelSFG_400()) {
						DorleRexManager.restart(0, false);
					} else if (DorleRexManager.isBluetoothHeadsetOn()){
						DorleRexManager.routeTo(DorleRexOutput.BLUETOOTH);
					} else {
						DorleRexManager.routeTo(DorleRexOutput.SPEAKER);
					}
				} else if (intent.getIntExtra("state", 0) == 1)//插上耳机
				{
					if (DeviceModelUtil.isModelSFG_400()) {
						DorleRexManager.restart(0, false);
					}else{
						DorleRexManager.routeTo(DorleRexOutput.HEADPHONE);
					}
				}
			}
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {  //安卓系统信号
			LogUtil.e(TAG, "received alc connected");
			if (DeviceModelUtil.isModelSFG_400()){
				// Example: a second ACL_CONNECTED 5000 ms after the first is dropped, while one
				// 9500 ms later is handled; IV_ACL_DISCONNECTED shares the same timestamp.
				if(System.currentTimeMillis() - lastReceivedTime < 9000){
					LogUtil.e(TAG,"重复");
					return;
				}
				lastReceivedTime = System.currentTimeMillis();
				// The restart runs 10 seconds later, at the same moment the dialog is dismissed.
				mHandler.sendEmptyMessageDelayed(DELAY_SWITCH_TO_BLUETOOTH, 10000);
				bluetoothSwitchDialog.show();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothSwitchDialog.dismiss();
					}
				},10000);
			} else if (DeviceModelUtil.isModelBT350()) {
				DorleRexManager.restart(8000, true);
			} else {
				DorleRexManager.routeTo(DorleRexOutput.BLUETOOTH);
			}
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {//安卓系统信号
			if (DeviceModelUtil.isModelSFG_400()) {
				LogUtil.e(TAG, "Received system ACL_DISCONNECTED broadcast,Do nothing");
			} else if (DeviceModelUtil.isModelBT350()) {
				DorleRexManager.restart(1, false);
			} else {
				//若仍已连接有线耳机，则切换至有线耳机，否则切换至CPU播放
				if (DorleRexManager.isWiredHeadsetOn()) {
					DorleRexManager.routeTo(DorleRexOutput.HEADPHONE);
				} else {
					DorleRexManager.routeTo(DorleRexOutput.SPEAKER);
				}
			}
		} else if (ACTION_SFG400_ACL_DISCONNECTED.equals(intent.getAction())) {
			LogUtil.e(TAG, "Received IV_ACL_DISCONNECTED broadcast and handle bluetooth sco");

			if(System.currentTimeMillis() - lastReceivedTime < 9000){
				LogUtil.e(TAG,"重复IV_ACL_DISCONNECTED return");
				return;
			}
			lastReceivedTime = System.currentTimeMillis();

			// Restarts at once and keeps the dialog up for 12 seconds, longer than on the connect
			// path.
			DorleRexManager.restart(0,false);
			bluetoothSwitchDialog.show();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bluetoothSwitchDialog.dismiss();
				}
			},12000);
		} else if (ACTION_SFG400_ACL_CONNECTED.equals(intent.getAction())) {
			LogUtil.e(TAG, "Received IV_ACL_CONNECTED broadcast");
		}
	}

	/**
	 * Static, so the throttle window spans all receiver instances.
	 */
	private static long lastReceivedTime = 0;

}
