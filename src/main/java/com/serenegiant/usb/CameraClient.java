/*
 * Wraps one UVC USB camera behind a simple client API. open() registers the USBMonitor with device
 * filters built from mDeviceFilterId; when the monitor listener gets a connection, it creates a
 * RendererHolder sized from mDefaultParameter, opens a UVCCamera and raises isOpen. startPreview()
 * then pushes the parameters to the camera and starts streaming, optionally copying every frame
 * out to an ICameraClientFrameCallback. mCameraSync guards the swaps of camera, control block and
 * renderer, and the atomic isOpen and isPreview flags gate the other calls. Expected order:
 * open(monitor), wait for onDeviceOpen, startPreview, stopPreview, and finally release(), which
 * closes the device and unregisters the monitor.
 */
package com.serenegiant.usb;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.serenegiant.glutils.RenderHolderCallback;
import com.serenegiant.glutils.RendererHolder;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraClient implements ICameraClient{

	private static final String TAG = "CameraClient";

	/**
	 * Holds the application context from the constructor, not the caller's context; it is used to
	 * build device filters and show toasts.
	 */
	private Context mContext;
	/**
	 * Set only after startPreview configures and starts the camera, and cleared by stopPreview;
	 * resetPreviewParameter uses it to decide whether to apply anything.
	 */
	private AtomicBoolean isPreview = new AtomicBoolean(false);
	/**
	 * Raised only after onConnect has opened a UVCCamera, and lowered by closeDevice; startPreview
	 * does nothing but log while it is false.
	 */
	private AtomicBoolean isOpen = new AtomicBoolean(false);
	/**
	 * The single parameter object the client reads everywhere; setters copy into it with
	 * setSrcParameter instead of replacing it.
	 */
	private CameraParameter mDefaultParameter;
	private RendererHolder mRendererHolder;
	private USBMonitor.UsbControlBlock mCtrlBlock;
	/**
	 * Lock shared by onConnect, closeDevice and preview start/stop, so the camera and renderer are
	 * never replaced halfway through a preview call.
	 */
	private Object mCameraSync = new Object();
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the client; still-capture results are posted there.
	 */
	private Handler mCameraHandler;

	private int mDeviceFilterId;
	private USBMonitor mUSBMonitor;
	private UVCCamera mUVCCamera;
	private ICameraClientCallback mCameraCallback;
	private ICameraClientFrameCallback mCameraFrameCallback;
	/**
	 * Passed to every RendererHolder this class creates; all three methods are empty, so renderer
	 * events cause no action here.
	 */
	private RenderHolderCallback mRenderHolderCallback = new RenderHolderCallback() {

		@Override
		public void onCreate(Surface surface) {

		}

		@Override
		public void onFrameAvailable() {

		}

		@Override
		public void onDestroy() {

		}
	};

	public CameraClient(Context context, int deviceFilterId) {
		mDefaultParameter = new CameraParameter();

		mCameraHandler = new Handler();

		mContext = context.getApplicationContext();
		mDeviceFilterId = deviceFilterId;
	}

	/**
	 * Only the first call takes effect while a monitor is held; after release() clears
	 * mUSBMonitor, a new monitor can be attached.
	 */
	public void open(USBMonitor usbMonitor) {
		if (mUSBMonitor == null) {
			mUSBMonitor = usbMonitor;

			mUSBMonitor.addDeviceFilter(DeviceFilter.getDeviceFilters(mContext, mDeviceFilterId));
			
			mUSBMonitor.register();
		}
	}

	public boolean isOpen() {
		return isOpen.get();
	}

	/**
	 * Fills in frame format 1, 1 to 60 fps and bandwidth factor 1.0.
	 */
	public void setPreviewParameter(int previewWidth, int previewHeight) {
		this.setPreviewParameter(previewWidth, previewHeight, 1);
	}

	public void setPreviewParameter(int previewWidth, int previewHeight, int frameFormat) {
		this.setPreviewParameter(previewWidth, previewHeight, frameFormat, 1, 60, 1.0f);
	}

	/**
	 * Stores the values only when they differ from the current ones and resizes the renderer, but
	 * does not restart the camera, so a running preview keeps its old size until the next
	 * startPreview. Example: current 1280x720 format 4, call with 1280x720 and the default format
	 * 1, the formats differ, so all six values are copied.
	 */
	public void setPreviewParameter(int previewWidth, int previewHeight, int frameFormat, int minFps, int maxFps, float bandwidthFactor) {
		CameraParameter cameraParameter = new CameraParameter(previewWidth, previewHeight, frameFormat, minFps, maxFps, bandwidthFactor);
		if (!mDefaultParameter.equals(cameraParameter)) {
			mDefaultParameter.setSrcParameter(cameraParameter);
			if (mRendererHolder != null) {
				mRendererHolder.resize(mDefaultParameter.getFrameWidth(), mDefaultParameter.getFrameHeight());
			}
		}
	}

	/**
	 * 在预览中调用才有效
	 * @param previewWidth
	 * @param previewHeight
	 */
	public void resetPreviewParameter(int previewWidth, int previewHeight) {
		// Unlike the two-argument setPreviewParameter, this overload passes frame format 4.
		this.resetPreviewParameter(previewWidth, previewHeight, 4);
	}

	/**
	 * 在预览中调用才有效
	 * @param previewWidth
	 * @param previewHeight
	 * @param frameFormat
	 */
	public void resetPreviewParameter(int previewWidth, int previewHeight, int frameFormat) {
		this.resetPreviewParameter(previewWidth, previewHeight, frameFormat, 1, 60, 1.0f);
	}

	/**
	 * 在预览中调用才有效
	 * @param previewWidth
	 * @param previewHeight
	 * @param frameFormat
	 * @param minFps
	 * @param maxFps
	 * @param bandwidthFactor
	 */
	public void resetPreviewParameter(int previewWidth, int previewHeight, int frameFormat, int minFps, int maxFps, float bandwidthFactor) {
		CameraParameter cameraParameter = new CameraParameter(previewWidth, previewHeight, frameFormat, minFps, maxFps, bandwidthFactor);

		// When no preview is running, the new values are dropped rather than stored, so a later
		// startPreview still uses the old ones.
		if (!cameraParameter.equals(mDefaultParameter)) {
			if (isPreview()) {
				mDefaultParameter.setSrcParameter(cameraParameter);
				if (mRendererHolder != null) {
					mRendererHolder.resize(mDefaultParameter.getFrameWidth(), mDefaultParameter.getFrameHeight());
				}
				// The stop then start pair pushes the new size and format to the camera through
				// startPreview's setPreviewSize call.
				stopPreview();
				startPreview();
			}
		}
	}

	public void addSurface(Surface surface) {
		if (mRendererHolder != null) {
			// Surfaces are keyed by hashCode, so removeSurface must receive the same Surface
			// object that was added; both calls do nothing before a device connects.
			mRendererHolder.addSurface(surface.hashCode(), surface, false);
		}
	}

	public void removeSurface(Surface surface) {
		if (mRendererHolder != null) {
			mRendererHolder.removeSurface(surface.hashCode());
		}
	}

	public void setCameraCallback(ICameraClientCallback cameraCallback) {
		this.mCameraCallback = cameraCallback;
	}

	/**
	 * Same sequence as startPreview(), except the camera draws straight into a new Surface over
	 * the given texture instead of the renderer's surface.
	 */
	@RequiresApi(api = 14)
	public void startPreview(SurfaceTexture surfaceTexture) {
		Toast.makeText(mContext, "startPreview", Toast.LENGTH_SHORT).show();
		if (isOpen()) {
			Toast.makeText(mContext, "startPreview1", Toast.LENGTH_SHORT).show();
			try {
				synchronized (mCameraSync) {
					// If any call in this block throws IllegalArgumentException, isPreview is not
					// set, onPreviewStart is skipped and the listener gets error -4.
					mUVCCamera.setPreviewSize(mDefaultParameter.getFrameWidth(), mDefaultParameter.getFrameHeight(),
							mDefaultParameter.getMinFps(), mDefaultParameter.getMaxFps(), mDefaultParameter.getFrameFormat(), mDefaultParameter.getBandwidthFactor());

					if (mCameraFrameCallback != null) {
						mUVCCamera.setFrameCallback(mIFrameCallback, 4);
					}
					mUVCCamera.setPreviewDisplay(new Surface(surfaceTexture));
					mUVCCamera.startPreview();
					isPreview.set(true);
				}
				onPreviewStart();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				onError(-4, e.getMessage());
				return;
			}
		} else {
			Log.e(TAG, "startPreview faile");
		}
	}

	public void startPreview() {
		if (isOpen()) {
			try {
				synchronized (mCameraSync) {
					mUVCCamera.setPreviewSize(mDefaultParameter.getFrameWidth(), mDefaultParameter.getFrameHeight(),
							mDefaultParameter.getMinFps(), mDefaultParameter.getMaxFps(), mDefaultParameter.getFrameFormat(), mDefaultParameter.getBandwidthFactor());

					// The frame copier is installed only if a frame listener was set before this
					// call; a listener set later needs a preview restart to receive frames.
					if (mCameraFrameCallback != null) {
						mUVCCamera.setFrameCallback(mIFrameCallback, 4);
					}
					// With no renderer, no display surface is given to the camera before it
					// starts.
					if (mRendererHolder != null) {
						mUVCCamera.setPreviewDisplay(mRendererHolder.getSurface());
					}
					mUVCCamera.startPreview();
					isPreview.set(true);
				}
				onPreviewStart();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				onError(-4, e.getMessage());
				return;
			}
		} else {
			Log.e(TAG, "startPreview faile");
		}
	}

	/**
	 * Always stops the camera if one exists, but fires onPreviewStop only when isPreview flips
	 * from true to false, so repeated calls notify once.
	 */
	public void stopPreview() {
		synchronized (mCameraSync) {
			if (mUVCCamera != null) {
				mUVCCamera.stopPreview();
			}
			if (isPreview.get()) {
				isPreview.set(false);
				onPreviewStop();
			}
		}
	}

	public boolean isPreview() {
		return isPreview.get();
	}

	public void setFrameAvailableCallback(ICameraClientFrameCallback cameraFrameCallback) {
		this.mCameraFrameCallback = cameraFrameCallback;
	}

	/**
	 * Arms a one-shot frame callback: the next frame is saved to savePath and the regular callback
	 * is put back. If no camera exists, nothing happens and the capture callback is never invoked.
	 */
	public void captureStillImageFinish(final String savePath, final ICaptureStillImageCallback callback) {
		if (mUVCCamera != null) {
			mUVCCamera.setFrameCallback(new IFrameCallback() {
				@Override
				public void onFrame(ByteBuffer frame) {
					byte[] frameBytes = new byte[frame.remaining()];
					frame.get(frameBytes);
					// Width and height come from the current parameters, so they must match what
					// the camera is streaming for the saved frame to be laid out correctly.
					boolean ret = ALUtils.saveFrameToFile(frameBytes, mDefaultParameter.getFrameWidth(), mDefaultParameter.getFrameHeight(), savePath);

					// restore the regular frame callback once the still image is taken
					if (mCameraFrameCallback != null) {
						mUVCCamera.setFrameCallback(mIFrameCallback, 4);
					} else {
						mUVCCamera.setFrameCallback(null, 0);
					}

					// The result is posted through mCameraHandler, so the capture callback runs on
					// the handler's thread, not on the frame thread.
					if (ret) {
						onCaptureStillImageFinish(savePath, callback);
					} else {
						onCaptureError(callback, ICaptureStillImageCallback.ERROR_SAVE_FAILE, "保存失败");
					}
				}
			}, 4);
		}
	}

	/**
	 * Copies each frame into a fresh array so the listener owns data that is not tied to the
	 * camera's buffer.
	 */
	private final IFrameCallback mIFrameCallback = new IFrameCallback() {

		@Override
		public void onFrame(ByteBuffer frame) {
			if (mCameraFrameCallback != null) {
				byte[] mOneFrameBuffer = new byte[frame.remaining()];

				frame.get(mOneFrameBuffer);
				mCameraFrameCallback.onFrameAvailable(mOneFrameBuffer);
			}
		}
	};


	private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {

		// An open failure is reported only once tryCount reaches 2: the first failure is silent,
		// the second calls onError(-5). Success, detach, disconnect and cancel all reset the
		// counter.
		private static final int TRY_COUNT = 2;
		private int tryCount = 0;

		@Override
		public void onAttach(UsbDevice device) {
			// Permission is requested only while no camera is open, so a second attached device is
			// ignored.
			if (!isOpen() && mUSBMonitor != null) {
				mUSBMonitor.requestPermission(device);
			}
		}

		@Override
		public void onDettach(UsbDevice device) {
			tryCount = 0;
		}

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            tryCount++;
			try {
				synchronized (mCameraSync) {
					// The old renderer is released before a new one is built at the current frame
					// size, so two renderers never coexist.
					if (mRendererHolder != null) {
						mRendererHolder.release();
						mRendererHolder = null;
					}

					mRendererHolder = new RendererHolder(mDefaultParameter.getFrameWidth(), mDefaultParameter.getFrameHeight(), mRenderHolderCallback);
					UVCCamera uvcCamera = new UVCCamera();
					uvcCamera.open(ctrlBlock);
					// mUVCCamera and mCtrlBlock are assigned only after open returns, so a
					// throwing open leaves them as they were (the renderer has already been
					// replaced).
					mUVCCamera = uvcCamera;
					mCtrlBlock = ctrlBlock;

					isOpen.set(true);
				}

				// Runs outside the lock, after isOpen is already true.
				mUVCCamera.updateCameraParams();
				onDeviceOpen();
				tryCount = 0;
			} catch (final Throwable e) {
				e.printStackTrace();
				if (tryCount >= TRY_COUNT) {
					onError(-5, e.getMessage());
				}
			}
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
			tryCount = 0;
			if (isOpen.get()) {
				closeDevice();
			}
        }

        @Override
        public void onCancel(UsbDevice device) {
			tryCount = 0;
			// A refused permission reports error -3.
			onError(-3, "权限被拒绝");
        }
    };

	/**
	 * Order matters: preview is stopped first so onPreviewStop fires, then the control block and
	 * renderer are released, and the camera is destroyed last.
	 */
	private void closeDevice() {
		if (isOpen()) {
			stopPreview();
			synchronized (mCameraSync) {
				if (mCtrlBlock != null) {
					mCtrlBlock.close();
				}

				if (mRendererHolder != null) {
					mRendererHolder.release();
					mRendererHolder = null;
				}

				// Checked again inside the lock so only one concurrent caller destroys the camera
				// and fires onDeviceClose.
				if (isOpen.get()) {
					isOpen.set(false);
					mUVCCamera.destroy();
					onDeviceClose();
				}
			}
		}
	}

	/**
	 * After this the client can be reused by calling open with a monitor again.
	 */
	public void release() {
		closeDevice();

		if (mUSBMonitor != null) {
			mUSBMonitor.unregister();
			mUSBMonitor = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/**
	 * ---------- <取像参数> ----------
	 */
	/**
	 * 自动对焦
	 *
	 * @param isAutoFocus true 为开启
	 */
	public void setCameraAutoFocus(boolean isAutoFocus) {
		// Every control below is a no-op when mUVCCamera is null; getters then return false or -1.
		if (mUVCCamera != null) {
			mUVCCamera.setAutoFocus(isAutoFocus);
		}
	}

	/**
	 * 获取当前的自动对焦
	 *
	 * @return boolean true 为开启
	 */
	public boolean getCameraAutoFocus() {
		if (mUVCCamera != null) {
			return mUVCCamera.getAutoFocus();
		}
		return false;
	}

	/**
	 * 设置聚焦的值
	 *
	 * @param focus
	 */
	public void setFocus(int focus) {
		if (mUVCCamera != null) {
			mUVCCamera.setFocus(focus);
		}
	}

	public int getFocusMax() {
		if (mUVCCamera != null) {
			return mUVCCamera.getFocus();
		}
		return -1;
	}

	public int getFocusMin() {
		if (mUVCCamera != null) {
			return mUVCCamera.getFocusMin();
		}
		return -1;
	}

	/**
	 * 获取默认的聚焦值
	 *
	 * @return int
	 */
	public int getFocusDefault() {
		if (mUVCCamera != null) {
			return mUVCCamera.getFocusDef();
		}
		return -1;
	}

	/**
	 * 聚焦复位
	 */
	public void resetFocus() {
		if (mUVCCamera != null) {
			mUVCCamera.resetFocus();
		}
	}

	/**
	 * 设置自动曝光模式
	 *
	 * @param isAuto
	 */
	public void setAutoExposure(boolean isAuto) {
		if (mUVCCamera != null) {
			mUVCCamera.setExposureMode(isAuto);
		}
	}

	/**
	 * 设置曝光值
	 * @param exposure
	 */
	public void setExposure(int exposure) {
		if (mUVCCamera != null) {
			mUVCCamera.setExposure(exposure);
		}
	}

	/**
	 * 获取曝光范围最大值
	 */
	public int getExposureMax() {
		if (mUVCCamera != null) {
			return mUVCCamera.getExposureMax();
		}
		return -1;
	}

	/**
	 * 获取曝光范围最小值
	 */
	public int getExposureMin() {
		if (mUVCCamera != null) {
			return mUVCCamera.getExposureMin();
		}
		return -1;
	}

	/**
	 * 获取默认曝光值
	 *
	 * @return
	 */
	public int getExposureDefault() {
		if (mUVCCamera != null) {
			return mUVCCamera.getExposureDef();
		}
		return -1;
	}
	/**
	 * ---------- </取像参数> ----------
	 */


	/**
	 * ---------- <案件回调> ----------
	 */
	private void onDeviceOpen() {
		// Each notifier runs the listener on the calling thread and swallows anything it throws,
		// so a bad listener cannot interrupt open, close or preview steps.
		try {
			if (mCameraCallback != null) {
				mCameraCallback.onDeviceOpen();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void onDeviceClose() {
		try {
			if (mCameraCallback != null) {
				mCameraCallback.onDeviceClose();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void onPreviewStart() {
		try {
			if (mCameraCallback != null) {
				mCameraCallback.onPreviewStart();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void onPreviewStop() {
		try {
			if (mCameraCallback != null) {
				mCameraCallback.onPreviewStop();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	private void onError(final int code, final String msg) {
		try {
			if (mCameraCallback != null) {
				mCameraCallback.onError(code, msg);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void onCaptureStillImageFinish(final String savePath,final ICaptureStillImageCallback callback) {
		// Unlike the device and preview notifiers, capture results are posted to mCameraHandler
		// and reach the caller on its Looper thread.
		mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					try {
						callback.onCaptureStillImageFinish(savePath);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void onCaptureError(final ICaptureStillImageCallback callback, final int errorCode, final String errorMessage) {
		mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					try {
						callback.onCaptureError(errorCode, errorMessage);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * ---------- </案件回调> ----------
	 */

}
