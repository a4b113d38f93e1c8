/*
 * Keeps one process-wide FEC engine behind static methods and forwards each call to it with a
 * module id. init creates the engine and marks it usable only when SDsysinit returns 0. Listener
 * setters need only the engine object, while data and tuning calls also need a successful init.
 * createFecModule records each id it hands out so release can close those modules before shutting
 * the engine down. Call init before creating modules or feeding data, and release last.
 */
package brirorio.helpermax.util;

import android.util.Log;
import android.widget.Toast;

import com.sd.spacelove.CSDInterface;
import com.sd.spacelove.FecDataHandledListener;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;

public class MyFecManager {

	private static final String TAG = "MyFecManager";
	private static CSDInterface mCsdInterface = null;
	/**
	 * Used by createFecModule when the caller passes a group size of 0.
	 */
	public static final int DEFAULT_GROUP_SIZE = 10;

	/**
	 * Set only by init, from the SDsysinit result; data, tuning and module calls do nothing while
	 * it is false.
	 */
	private static boolean bFecInit = false;

	/**
	 * Ids from successful SDCreate calls; release walks this list and then empties it.
	 */
	private static List<Integer> fecModuleIdList = new ArrayList<Integer>();

	/**
	 * Each listener setter wraps the callback with the module id in a FecDataHandledListener. They
	 * check only that the engine object exists, not that init succeeded.
	 */
	public static void setVideoSplitListener(int nId, CSDInterface.OnDataHandledCallBack listener) {
		if (mCsdInterface != null) {
			mCsdInterface.setVideoSplitListener(new FecDataHandledListener(nId, listener));
		}
	}

	public static void setAudioSplitListener(int nId, CSDInterface.OnDataHandledCallBack listener) {
		if (mCsdInterface != null) {
			mCsdInterface.setAudioSplitListener(new FecDataHandledListener(nId, listener));
		}
	}

	public static void setVideoCombineListener(int nId, CSDInterface.OnDataHandledCallBack listener) {
		if (mCsdInterface != null) {
			mCsdInterface.setVideoCombineListener(new FecDataHandledListener(nId, listener));
		}
	}

	public static void setAudioCombineListener(int nId, CSDInterface.OnDataHandledCallBack listener) {
		if (mCsdInterface != null) {
			mCsdInterface.setAudioCombineListener(new FecDataHandledListener(nId, listener));
		}
	}

	public static void setNackSendListener(int nId, CSDInterface.OnDataHandledCallBack listener) {
		if (mCsdInterface != null) {
			mCsdInterface.setNackSendListener(new FecDataHandledListener(nId, listener));
			// Registering a NACK listener also switches video NACK on for that module.
			mCsdInterface.SDEnableVideoNack(nId, 1);
		}
	}

	/**
	 * The length passed on is read from the array, so data must not be null whenever the guard
	 * passes.
	 */
	public static void putUnSplitVideoData(int nId, byte[] data) {
		if (mCsdInterface != null && bFecInit) {
			mCsdInterface.SDSendVideoData(nId, data.length, data);
		}
	}

	public static void putUnSplitAudioData(int nId, byte[] data) {
		if (mCsdInterface != null && bFecInit) {
			mCsdInterface.SDSendAudioData(nId, data.length, data);
		}
	}

	public static void putSplitedVideoData(int nId, byte[] data) {
		if (mCsdInterface != null && bFecInit) {
			mCsdInterface.SDPutRecvVideoData(nId, data.length, data);
		}
	}

	public static void putSplitedAudioData(int nId, byte[] data) {
		if (mCsdInterface != null && bFecInit) {
			mCsdInterface.SDPutRecvAudioData(nId, data.length, data);
		}
	}

	public static void putVideoNackData(int nId, byte[] data) {
		if (mCsdInterface != null && bFecInit) {
			mCsdInterface.SDPutRecvVideoNackReq(nId, data.length, data);
		}
	}

	public static void setVideoFramerateForSmooth(int nId, int frameRate) {
		if (mCsdInterface != null && bFecInit) {
			mCsdInterface.SDSetVideoFramerateForSmooth(nId, frameRate);
		}
	}

	public static void enableVideoDynamicFecGroup(int nId, int nEnable) {
		if (mCsdInterface != null && bFecInit) {
			mCsdInterface.SDEnableVideoDynamicFecGroup(nId, nEnable);
		}
	}

	/**
	 * Returns at once if an engine object exists. A failed init leaves the object in place with
	 * bFecInit false, so later init calls return without retrying.
	 */
	public static void init() {
		if (mCsdInterface != null) {
			return;
		}

		mCsdInterface = new CSDInterface();
		int ret = mCsdInterface.SDsysinit("/brirorio/log/", (byte) 7);
		Log.i(TAG, "初始化Fec返回:" + ret);

		if (ret != 0) {
			Toast.makeText(AppComm.getContext(), "初始化Fec返回错误编码:" + ret, Toast.LENGTH_SHORT).show();
			bFecInit = false;
		} else {
			bFecInit = true;
		}
	}

	/**
	 * Modules are closed first because destroyFecModule needs the engine and bFecInit still set.
	 * The engine reference is cleared only when init had succeeded.
	 */
	public static void release() {

		if (fecModuleIdList.size() > 0) {
			for (int i = 0; i < fecModuleIdList.size(); i++) {
				destroyFecModule(fecModuleIdList.get(i));
			}
			fecModuleIdList.clear();
		}

		if (bFecInit) {
			if (mCsdInterface != null) {
				Log.i(TAG, "SDsysexit call start");
				mCsdInterface.SDsysexit();
				Log.i(TAG, "SDsysexit call end");
			}
			mCsdInterface = null;
		}
	}

	/**
	 * Returns -1 when the engine is not ready, the negative SDCreate code on failure, or the new
	 * module id. For example, groupSize 0 becomes 10 before the call.
	 */
	public static int createFecModule(int groupSize, int qosDelay) {
		if (groupSize == 0) {
			groupSize = DEFAULT_GROUP_SIZE;
		}

		int ret = -1;
		if (null != mCsdInterface && bFecInit) {
			ret = mCsdInterface.SDCreate(qosDelay, 1, 20, groupSize);
			Log.i(TAG, "Create返回的编码:" + ret);

			if (ret < 0) {
				Toast.makeText(AppComm.getContext(), "FecModule Create失败:" + ret, Toast.LENGTH_SHORT).show();
			} else {
				Log.i(TAG, "SDCreate success with id:" + ret);
				fecModuleIdList.add(ret);
			}
		}

		return ret;
	}

	private static void destroyFecModule(int nId) {
		// Modules are closed explicitly only on the device model this check matches; on other
		// models nothing is called.
		if (DeviceModelUtil.isModelGlxss()) {//需要进行SDClose()的机型
			if (null != mCsdInterface && bFecInit) {
				mCsdInterface.SDClose(nId);
				Log.i(TAG, "SDClose call for id:" + nId);
			}
		}
	}

	/**
	 * Picks the group size from the pixel count. For example, 1280x720 = 921600 pixels is above
	 * 640*480 = 307200 but not above 921600, so the result is 64. Anything above 1920*1080 gives
	 * 256.
	 */
	public static int getFecGroupSize(int previewWidth, int previewHeight) {
		int fecGroupSize;

		if (previewWidth * previewHeight <= 320 * 240) {
			fecGroupSize = 24;
		} else if (previewWidth * previewHeight <= 640 * 480) {
			fecGroupSize = 32;
		} else if (previewWidth * previewHeight <= 1280 * 720) {
			fecGroupSize = 64;
		} else if (previewWidth * previewHeight <= 1920 * 1080) {
			fecGroupSize = 128;
		} else {
			fecGroupSize = 256;
		}

		return fecGroupSize;
	}
}
