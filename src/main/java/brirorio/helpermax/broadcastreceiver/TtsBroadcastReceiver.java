/*
 * Speaks the text carried in the broadcast's "result" extra through the shared FlyTecManager
 * instance.
 */
package brirorio.helpermax.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import brirorio.iflytech.FlyTecManager;

public class TtsBroadcastReceiver extends BroadcastReceiver
{
	private final String TAG = "TtsBroadcastReceiver";
	private static final String ACTION_SHUTDOWN = "brirorio.helpermax.broadcastreceiver.TtsBroadcastReceiver";

	public TtsBroadcastReceiver()
	{

	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String ttsText = intent.getStringExtra("result");
		// The text is passed on as read, so an intent without that extra passes null.
		FlyTecManager.getInstance().startSpeak(ttsText,false,null);
	}

}
