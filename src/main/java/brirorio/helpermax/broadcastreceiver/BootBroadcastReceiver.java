/*
 * Opens the launcher screen after the device boots when the saved login settings enable auto
 * start, unless the agreement file already exists.
 */
package brirorio.helpermax.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import brirorio.Defines;
import brirorio.helpermax.activity.LauncherActivity;
import brirorio.helpermax.entity.LoginSettings;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.LogUtil;

public class BootBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// An existing agreement file or a missing context ends handling before any settings are
		// read.
		if (context == null || FileUtil.isFileExist(Defines.AGREEMENT_PATH))
		{
			LogUtil.e("TAG", "context=null || 用户协议存在");
			return;
		}


		final LoginSettings loginSettings = new LoginSettings(context, true);

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				&& loginSettings.isAutoStart)
		{
			Intent intentActivity = new Intent(context, LauncherActivity.class);
			// NEW_TASK is needed because the activity is started from a receiver context, not from
			// an activity.
			intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentActivity);
			LogUtil.e("TAG", "开机自动服务自动启动.....");
		} else
		{
			LogUtil.e("TAG", "不满足开机启动条件.....");

			return;
		}
	}
}
