/*
 * Runs a worker thread with its own Looper that applies CPU frequency settings through the
 * MediaTek PerfService wrapper. run() prepares the looper, creates WorkHandler and signals
 * readiness under mStartLock. It then queues an auto-control message that re-posts itself every 60
 * seconds and reapplies the current mode each time. Callers on other threads must wait in
 * waitUntilReady() before calling setCurCpuMode, since workHandler does not exist until run()
 * creates it. Every apply reconfigures one registered scenario handle; low power mode unregisters
 * that handle and quits the looper, which ends the thread.
 */
package brirorio.helpermax.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mediatek.perfservice.IPerfServiceWrapper;
import com.mediatek.perfservice.PerfServiceWrapper;

import java.io.IOException;
import java.io.RandomAccessFile;

import brirorio.AppComm;

public class CpuControlThread extends Thread {
	private static final String TAG = "CpuControlThread";
	public static final int PARAM_DEFAULT_VALUE = 0;
	public static final int CPU_MODE_STANDARD = 201;
	public static final int CPU_MODE_PERFORMANCE = 202;
	public static final int CPU_MODE_LOW_POWER = 203;

	Looper mLooper;

	private Object mStartLock = new Object();
	private boolean mReady = false;

	/**
	 * Scenario handle from userRegScn; -1 means none is registered. disableUserHandle resets it to
	 * -1, so the next apply registers a new one.
	 */
	int handle = -1;
	IPerfServiceWrapper sPerfService = null;
	/**
	 * The user's chosen CPU_MODE_* value. setCpuFreq() reads it on the looper thread for every
	 * message; a value outside the three modes matches no case and changes nothing.
	 */
	public int curCpuMode = CPU_MODE_STANDARD;

	private final int HANDLE_USER_CONTROL = 100;
	private final int HANDLE_AUTO_CONTROL = 101;
	WorkHandler workHandler;

	/**
	 * Stores the mode and asks the looper to apply it at once. workHandler is null until run()
	 * assigns it, so call this only after waitUntilReady() returns.
	 */
	public void setCurCpuMode(int cpuMode) {
		curCpuMode = cpuMode;

		workHandler.sendEmptyMessage(HANDLE_USER_CONTROL);
	}

	/**
	 * Example: curCpuMode STANDARD with AR mode on becomes PERFORMANCE, so both values are
	 * 1391000. With LOW_POWER and AR on, low power still applies unless video quality is 3.
	 */
	private void setCpuFreq() {
		// AR mode (unless low power was chosen) or video quality 3 forces performance mode
		// for this run only; curCpuMode keeps the user's choice.
		int mode = curCpuMode;
		if ((AppComm.videoSetting.isArModeOn && curCpuMode != CPU_MODE_LOW_POWER) || AppComm.videoSetting.videoQulity == 3)
			mode = CPU_MODE_PERFORMANCE;

		switch (mode) {
		case CPU_MODE_STANDARD:
			setCpuFreq(1092000, 1092000);
			break;
		case CPU_MODE_PERFORMANCE:
			setCpuFreq(1391000, 1391000);
			break;
		case CPU_MODE_LOW_POWER:
			setCpuFreq(0, 221000);
			shutdown();
			break;
		}
	}

	/**
	 * Disables any existing scenario, registers one only if none exists, writes eight configs and
	 * then enables it. The same handle is reused across calls, so each call replaces the previous
	 * settings rather than stacking them.
	 */
	private void setCpuFreq(int minFreqValue, int maxFreqValue) {
		if (sPerfService == null) {
			sPerfService = new PerfServiceWrapper(null);
		}
		if (sPerfService != null) {
			if (handle != -1)
				sPerfService.userDisable(handle);

			if (handle == -1)
				handle = sPerfService.userRegScn();

			sPerfService.userRegScnConfig(handle, 15, 0, 0x4, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 15, 1, 0x0, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 15, 2, 0x0, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);

			sPerfService.userRegScnConfig(handle, 16, 0, 0x4, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 16, 1, 0x0, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 16, 2, 0x0, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);

			// Only the configs keyed 17 and 18 at index 0 take the caller's values. For example,
			// standard mode writes 1092000 to both, so the two are equal.
			sPerfService.userRegScnConfig(handle, 17, 0, minFreqValue, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 18, 0, maxFreqValue, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);

			sPerfService.userEnable(handle);
			LogUtil.e(TAG, "setCpuFreq MIN:" + minFreqValue + "max:" + maxFreqValue);

		}
	}

	/**
	 * Follows the same disable, register, configure and enable sequence on the shared handle, but
	 * writes fixed values for indexes 0, 1 and 2 of the 17/18 configs. For example, index 1 gets
	 * 1846000 for both.
	 */
	private void setBigCoreCpuFreq(int minFreqValue, int maxFreqValue) {
		if (sPerfService == null) {
			sPerfService = new PerfServiceWrapper(null);
		}
		if (sPerfService != null) {
			if (handle != -1)
				sPerfService.userDisable(handle);

			if (handle == -1)
				handle = sPerfService.userRegScn();

			sPerfService.userRegScnConfig(handle, 15, 0, 0x4, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 15, 1, 0x4, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 15, 2, 0x2, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);

			sPerfService.userRegScnConfig(handle, 16, 0, 0x4, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 16, 1, 0x4, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 16, 2, 0x2, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);

			sPerfService.userRegScnConfig(handle, 17, 0, 1391000, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 18, 0, 1391000, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 17, 1, 1846000, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 18, 1, 1846000, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 17, 2, 2106000, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);
			sPerfService.userRegScnConfig(handle, 18, 2, 2106000, PARAM_DEFAULT_VALUE, PARAM_DEFAULT_VALUE);

			sPerfService.userEnable(handle);

		}
	}

	@Override
	public void run() {
		Looper.prepare();
		mLooper = Looper.myLooper();
		// workHandler is assigned before mReady is set, so a waiter wakes only once it exists.
		workHandler = new WorkHandler(mLooper);
		synchronized (mStartLock) {
			mReady = true;
			mStartLock.notify();
		}
		// The first auto-control message is sent immediately, so the current mode is applied as
		// soon as the loop starts and every minute afterwards.
		workHandler.sendEmptyMessage(HANDLE_AUTO_CONTROL);
		Looper.loop();
		// loop() returns only after mLooper.quit(); clearing mReady makes a later waitUntilReady()
		// block again.
		synchronized (mStartLock) {
			mReady = false;
		}
	}

	/**
	 * Waits until the control thread is ready to receive messages.
	 * <p>
	 * Call from another thread.
	 */
	public void waitUntilReady() {
		synchronized (mStartLock) {
			// The while loop rechecks mReady after every wake-up. An interrupt is swallowed and
			// the wait continues.
			while (!mReady) {
				try {
					mStartLock.wait();
				} catch (InterruptedException ie) { /* not expected */
				}
			}
		}
	}

	/**
	 * use this method to disable controling cpu freq
	 */
	private void disableUserHandle() {
		// The guard makes a repeated call a no-op once handle is -1.
		if (sPerfService != null && handle != -1) {
			sPerfService.userDisable(handle);
			sPerfService.userUnreg(handle);
			handle = -1;
		}
	}

	// 自动控制 销毁一些handle
	private void shutdown() {
		// When reached from the auto-control case, the next delayed HANDLE_AUTO_CONTROL has
		// already been posted, so it must be removed here or the handler would post again.
		workHandler.removeMessages(HANDLE_AUTO_CONTROL);
		disableUserHandle();
		// Quitting makes Looper.loop() in run() return, which ends the thread.
		if (mLooper != null) {
			mLooper.quit();
		}
	}

	class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_AUTO_CONTROL:
				// The next run is posted before setCpuFreq(), so a low-power shutdown inside that
				// call still finds and removes it.
				workHandler.sendEmptyMessageDelayed(HANDLE_AUTO_CONTROL, 60 * 1000L);
				setCpuFreq();
				break;
			case HANDLE_USER_CONTROL:
				setCpuFreq();
				break;
			}
		}
	}

	/**
	 * Reads the first line of cpu0's cpuinfo_cur_freq and logs it. A read failure is printed and
	 * otherwise ignored.
	 */
	private void readCurFreq() {
		try {
			String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_cur_freq";
			RandomAccessFile reader = new RandomAccessFile(path, "r");
			String stringCurFreq = reader.readLine();
			Log.d("qzj", "cpuinfo_cur_freq ===" + stringCurFreq);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
