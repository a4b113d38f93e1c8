/*
 * Probes whether the device can hardware-encode video and stores the outcome in the shared AppComm
 * settings, then reports CHECK_FINISHED through the callback. start reads the preview size from
 * the main resolution setting. On API 18+ default-model devices, or on a listed group of models,
 * it opens camera 0, builds a GLEncoder over the GLSurfaceView and starts a 5-second timer; other
 * models get fixed settings at once. When the timer finishes, it compares the encoder's output
 * rate with its expected rate to get a clamped bitrate coefficient, marks H264 supported, resets
 * several defaults and checks for an HEVC encoder. Camera and encoder are held in fields so stop
 * can pause the encoder and drop the camera.
 */
package brirorio.helpermax.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.video.hw.CodecManager;

public class EncoderChecker {
	private static final String TAG = "EncoderChecker";

	private GLSurfaceView mGlSurfaceView;
	private GLEncoder glEncoder;
	private Camera camera;
	private Context mContext;
	/**
	 * Default preview size, used unless start finds a non-empty mainHDResulotion.
	 */
	private int previewWidth = 640;
	private int previewHeight = 480;

	/**
	 * GET_CAMERA_FAILED goes to onError; CHECK_FINISHED goes to onSuccess even when H264 ends up
	 * marked unsupported.
	 */
	public static final int GET_CAMERA_FAILED = 10;
	public static final int CHECK_FINISHED = 11;
	private EncoderCheckerCallback mCallback;

	public EncoderChecker(Context context, GLSurfaceView glSurfaceView,
			EncoderCheckerCallback callback) {
		this.mContext = context;
		this.mCallback = callback;
		this.mGlSurfaceView = glSurfaceView;
	}

	public interface EncoderCheckerCallback {
		public void onError(int code, String message);

		public void onSuccess(int code, String message);
	}

	/**
	 * With no camera held, this opens one through initCameraData; with a camera already held, it
	 * only stops that camera's preview. The holder argument is not used.
	 */
	private void startPreview(int cameraID, SurfaceHolder holder) {
		if (camera == null)
			initCameraData(cameraID);
		else {
			camera.stopPreview();
		}

	}

	private void initCameraData(int cameraID) {
		if (checkCameraHardware(mContext)) {
			getCameraInstance(cameraID);
		} else {
			mCallback.onError(GET_CAMERA_FAILED,
					mContext.getString(R.string.camera_not_available));
		}
	}

	/**
	 * Clearing the field makes the next startPreview open a camera again.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera = null;
		}
	}

	/**
	 * 请求摄像头
	 * */
	private void getCameraInstance(int cameraID) {
		// ID 0 opens camera 0 and ID 1 opens the front-facing ID; any other ID leaves camera
		// unchanged. On failure the error is reported and is_hard_ware_checked is saved as false.
		try {
			switch (cameraID) {
			case 0:
				camera = Camera.open(cameraID);
				break;
			case 1:
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				break;
			}
		} catch (Exception e) {
			mCallback.onError(GET_CAMERA_FAILED,
					mContext.getString(R.string.get_camera_failed));
			SharedPreferencesManager.putBoolean(
					"is_hard_ware_checked", false);
			return;
		}
	}

	/**
	 * 检查摄像头硬件是否可用
	 * */
	private boolean checkCameraHardware(Context context) {
		// Only the system feature flag is checked; no camera is opened here.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return false;
		}
		return true;
	}

	private void initGlEncoder(Camera camera) {
		// The encoder is built only once per checker. Exceptions from initEncoder reach the catch
		// blocks in start, which mark H264 unsupported.
		if (glEncoder == null) {
			glEncoder = new GLEncoder(mContext, null);
			glEncoder.initEncoder(mGlSurfaceView, previewWidth, previewHeight,
					camera, null);
		}
	}

	/**
	 * Only pauses the encoder. The field keeps it, so initGlEncoder will not rebuild it on a later
	 * start.
	 */
	private void releaseGlEncoder() {
		if (glEncoder != null) {
			glEncoder.onPause();
		}
	}

	public void start(SurfaceHolder holder) {
		// The value must be "W*H", for example "1280*720", which gives 1280 and 720. The split is
		// on a literal asterisk, so a value without one, or with non-numeric parts, throws here.
		if (AppComm.videoSetting.mainHDResulotion != null
				&& !AppComm.videoSetting.mainHDResulotion.equals("")) {
			String[] res = AppComm.videoSetting.mainHDResulotion
					.split("\\*");
			previewWidth = Integer.parseInt(res[0]);
			previewHeight = Integer.parseInt(res[1]);
		}

		/**
		 * api18及以上且为默认设备型号时，进行H264编码检测
		 * */
		if (Build.VERSION.SDK_INT >= 18 && DeviceModelUtil.isModelDefault()) {
			startPreview(0, holder);
			try {
				initGlEncoder(camera);
			} catch (Exception e) {
				// If the encoder fails, H264 is marked unsupported and success is reported.
				AppComm.videoSetting.isSupportH264 = false;
				AppComm.videoSetting.save();
				mCallback.onSuccess(CHECK_FINISHED, "");
				return;
			}
			checkTimer.start();
		} else {
			// Models in the first group run the same timed probe, with codingForm preset to 1 and
			// set back to 0 if the encoder fails.
			switch (AppComm.loginSettings.deviceModelType) {
			case DeviceModelUtil.MODEL_BT300:
			case DeviceModelUtil.MODEL_BT350:
			case DeviceModelUtil.MODEL_XLOONG:
			case DeviceModelUtil.MODEL_GLXSS:
			case DeviceModelUtil.MODEL_REALWEAR:
			case DeviceModelUtil.MODEL_MADGAZE:
			case DeviceModelUtil.MODEL_TOP_VISION:
			case DeviceModelUtil.MODEL_LENOVE_C220:
			case DeviceModelUtil.MODEL_SFG_400:
			case DeviceModelUtil.MODEL_TYJS2:
			case DeviceModelUtil.MODEL_G200:
			case DeviceModelUtil.MODEL_JIMO: {
				AppComm.videoSetting.codingForm = 1;
				startPreview(0, holder);
				try {
					initGlEncoder(camera);
				} catch (Exception e) {
					AppComm.videoSetting.codingForm = 0;
					AppComm.videoSetting.isSupportH264 = false;
					AppComm.videoSetting.save();
					mCallback.onSuccess(CHECK_FINISHED, "");
					return;
				}
				checkTimer.start();
			}
				break;
			// C100 and M100 skip probing and get avcProfile 0 with H264 off.
			case DeviceModelUtil.MODEL_C100:
			case DeviceModelUtil.MODEL_M100: {
				AppComm.videoSetting.codingForm = 0;
				AppComm.videoSetting.avcProfile = 0;
				AppComm.videoSetting.isSupportH264 = false;
				AppComm.videoSetting.save();
				mCallback.onSuccess(CHECK_FINISHED, "");
			}
				break;
			// These models get H264 on without any probe.
			case DeviceModelUtil.MODEL_HAN_LANG:
			case DeviceModelUtil.MODEL_CYCLOPS: {
				AppComm.videoSetting.codingForm = 1;
				AppComm.videoSetting.isSupportH264 = true;
				AppComm.videoSetting.save();
				mCallback.onSuccess(CHECK_FINISHED, "");
			}
				break;

			// Any other model reaching this path, whether below API 18 or a non-default model not
			// listed, gets H264 off.
			default:
				AppComm.videoSetting.codingForm = 0;
				AppComm.videoSetting.isSupportH264 = false;
				AppComm.videoSetting.save();
				mCallback.onSuccess(CHECK_FINISHED, "");
				break;
			}
		}
	}

	public void stop() {
		releaseGlEncoder();
		releaseCamera();
	}

	/**
	 * 在摄像头硬件的基础上，检查编码性能所需的时间
	 * */
	private CountDownTimer checkTimer = new CountDownTimer(5000, 2000) {

		// 计数过程
		@Override
		public void onTick(long l) {

		}

		// 计时完毕时触发
		@Override
		public void onFinish() {
			// The timer runs 5000 ms and its 2000 ms ticks do nothing. A total frame length of
			// zero or less at that point counts as no working encoder.
			if (glEncoder.getTotalFrameLength() <= 0) {
				AppComm.videoSetting.codingForm = 0;
				AppComm.videoSetting.isSupportH264 = false;
				AppComm.videoSetting.save();
				mCallback.onSuccess(CHECK_FINISHED, "");
				return;
			}
			// 计算系数 系数为 当前分辨率预计码率 除以 当前码率
			long cost = (System.currentTimeMillis() - glEncoder
					.getFirstFrameTimeMillis()) / 1000;

			// cost is whole seconds since the first frame, because of integer division; 4300 ms
			// gives 4. For example, a total of 2,000,000 over 4 s gives 500,000 per second, and an
			// expected 600,000 gives a coefficient of 1.2.
			float currentPerSecond = glEncoder.getTotalFrameLength()
					/ (float) cost;

			AppComm.videoSetting.coefficient = glEncoder
					.getExpectLengthPerSecond() / currentPerSecond;

			// Keeps the coefficient within 0.5 to 1.3 before the per-model override below.
			if (AppComm.videoSetting.coefficient > 1.3) {
				AppComm.videoSetting.coefficient = 1.3f;
			} else if (AppComm.videoSetting.coefficient < 0.5) {
				AppComm.videoSetting.coefficient = 0.5f;
			}
			// G200与BT350固定使用该系数
			if (DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200()) {
				AppComm.videoSetting.coefficient = 1.1f;
			}
			if (AppComm.videoSetting.coefficient != 0) {
				AppComm.videoSetting.save();
			}

			int initBitrate = (int) (glEncoder.getBitrate() * AppComm.videoSetting.coefficient);
			// 重置编码的系数为1
			AppComm.videoSetting.coefficient = 1.0f;

			// 记录判断设备已支持H264硬件编码的结果
			AppComm.videoSetting.isSupportH264 = true;

			// 默认使用H264进行编码传输
			AppComm.videoSetting.codingForm = 1;

			// Both calls save their own settings before the final success callback.
			restoreDefaultConfig();

			checkHevcCapabilities();
			mCallback.onSuccess(CHECK_FINISHED, "");
		}
	};

	/**
	 * HEVC counts as supported only when the first encoder found for video/hevc has a non-null
	 * name.
	 */
	private void checkHevcCapabilities() {
		CodecManager.Codec[] codecs = CodecManager
				.findEncodersForMimeType("video/hevc");
		if (codecs.length > 0) {
			if (codecs[0].name != null)
				AppComm.videoSetting.isSupportHevc = true;
			else
				AppComm.videoSetting.isSupportHevc = false;
		} else {
			AppComm.videoSetting.isSupportHevc = false;
		}
		AppComm.videoSetting.save();
	}

	/**
	 * Base values are set first. For SFG_400 the remote modes become 2 and avcProfile 0; on every
	 * other model they stay 0.
	 */
	private void restoreDefaultConfig() {
		AppComm.videoSetting.isArModeOn = false;
		AppComm.videoSetting.videoQulity = 1;

		AppComm.videoSetting.remoteControlMode = 0;
		AppComm.videoSetting.remoteTakePicMode = 0;
		AppComm.baseSet.encryptionType = 0;
		AppComm.baseSet.uploadMode = 1;
		AppComm.audioSettings.audioEncodeType = 30;

		if (DeviceModelUtil.isModelSFG_400()) {
			AppComm.videoSetting.remoteControlMode = 2;
			AppComm.videoSetting.remoteTakePicMode = 2;

			AppComm.videoSetting.avcProfile = 0;
		} else {
			AppComm.videoSetting.remoteControlMode = 0;
			AppComm.videoSetting.remoteTakePicMode = 0;
		}
		if (Defines.APP_MODE == 80101) {
			AppComm.baseSet.encryptionType = 0xff;
			AppComm.audioSettings.audioEncodeType = 3;
			AppComm.baseSet.isUploadLocation = true;
		}
		// The changes above exist only in memory until these three saves run.
		AppComm.videoSetting.save();
		AppComm.baseSet.Save();
		AppComm.audioSettings.Save();
	}

}
