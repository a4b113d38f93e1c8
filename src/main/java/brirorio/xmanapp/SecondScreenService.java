/*
 * Bound Android service that watches USB devices by vendor id and reports the control device's
 * screen, LED and IMU flags on the default EventBus. Clients bind, get the instance through
 * LocalBinder, then call initView. initView inflates the layout, passes each attached device to
 * onUsbAttach and only then posts the ready event. Attach reacts only to the control vendor id,
 * while detach handles both camera ids and the control id, clearing the device field and posting
 * false states. The check methods read the same flags and device fields, and static and private
 * helpers rotate or mirror NV21 frames.
 */
package brirorio.xmanapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.ViewGroup;

import com.brirorio.helpermaxsdk.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import brirorio.xmanapp.eventbus.ImuSateChangedEvent;
import brirorio.xmanapp.eventbus.LedSateChangedEvent;
import brirorio.xmanapp.eventbus.ScreenSateChangedEvent;
import brirorio.xmanapp.eventbus.SecondScreenViewReadyEvent;
import brirorio.xmanapp.eventbus.UVCCameraChangedEvent;

public class SecondScreenService extends Service {

	private Surface mSurface;

	private String TAG = "SecondScreenService";
	private Context secondScreenContext;
	private ViewGroup screenRootViewGroup;
	/**
	 * Compared with UsbDevice.getVendorId(); either camera id counts as the camera, and the third
	 * id marks the control device.
	 */
	private static final int UVC_CAMERA_VENDOR_ID = 0x58f;
	private static final int UVC_CAMERA_VENDOR_ID2 = 0xafc;
	private static final int XMAN_CONTROL_VENDOR_ID = 0x483;

	public UsbDevice uvcCameraDevice;
	UsbDevice controlDevice;


	private boolean rotateFlag = false;
	private PreviewListener pListener;


	private boolean screenState = false;
	private boolean ledState = false;
	private boolean imuState = false;
	private boolean requestCameraPermissionFlag = false;


	private volatile boolean startPreviewImmediate = true;

	public final static boolean IS_NEED_ROTATE_CAMERA_DATA = false;

	/**
	 * 640*2 gives a preview 1280 pixels wide.
	 */
	public static final int PREVIEW_WIDTH = 640*2;
	public static final int PREVIEW_HEIGHT = 720;

	/**
	 * Applied as bottom padding by initView only when scanWidth is exactly 480.
	 */
	private int bottomPadding = 80;


	public class LocalBinder extends Binder {
		public SecondScreenService getService(){

			return SecondScreenService.this;

		}

	}

	public SecondScreenService(){

	}

	/**
	 * Returned from every onBind so callers can reach this instance through getService.
	 */
	public final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the service.
	 */
	Handler uiHandler = new Handler();//更新ui

	private boolean centerCropFlag = false;


	protected void initView(Context ctxt,LayoutInflater mInflater, int scanWidth){
		secondScreenContext = ctxt;
		screenRootViewGroup = (ViewGroup)mInflater.inflate(R.layout.service_second_screen,null);
		if(scanWidth == 480){
			screenRootViewGroup.setPadding(0,0,0,bottomPadding);
		}

		UsbManager manager = (UsbManager)secondScreenContext.getSystemService(Context.USB_SERVICE);
		// Devices plugged in before initView are picked up here, because onUsbAttach is run on
		// each one already listed.
		HashMap<String,UsbDevice> deviceMap = manager.getDeviceList();
		for(UsbDevice device : deviceMap.values()){
			onUsbAttach(device);
		}
		// Posted after the scan, so it follows any state events posted for devices already
		// attached.
		EventBus.getDefault().post(new SecondScreenViewReadyEvent());

	}


	public interface PreviewListener{
		void onPreview(byte[] data, int width, int height);
	}

	public void setPreviewLisenter(PreviewListener listener){
		pListener = listener;
	}

	private void updateTextureAndFaceInfoLayout(boolean flag){
	}

	private void exitService(){
		EventBus.getDefault().unregister(this);
	}
	//handleUsb:

	private void onUsbAttach(UsbDevice device){
		if(device.getVendorId() == XMAN_CONTROL_VENDOR_ID){
			// Only the first control device is adopted; while controlDevice is set, another device
			// with the same id is ignored. Screen is reported on, LED and IMU off.
			if(controlDevice == null){
				screenState = true;
				EventBus.getDefault().post(new ScreenSateChangedEvent(screenState));
				controlDevice = device;
				ledState = false;
				EventBus.getDefault().post(new LedSateChangedEvent(ledState));
				imuState = false;
				EventBus.getDefault().post(new ImuSateChangedEvent(imuState));
			}
		}
	}

	private void onUsbDettach(UsbDevice device){
		if(device.getVendorId() == UVC_CAMERA_VENDOR_ID || device.getVendorId() == UVC_CAMERA_VENDOR_ID2){
			onCameraDisConnect();
			uvcCameraDevice = null;
			EventBus.getDefault().post(new UVCCameraChangedEvent(false));
		}

		// Clearing controlDevice lets a later attach adopt a device again; all three flags return
		// to false and each is posted.
		if(device.getVendorId() == XMAN_CONTROL_VENDOR_ID){
			onControlDisConnect();
			controlDevice = null;
			screenState = false;
			EventBus.getDefault().post(new ScreenSateChangedEvent(screenState));
			ledState = false;
			EventBus.getDefault().post(new LedSateChangedEvent(ledState));
			imuState = false;
			EventBus.getDefault().post(new ImuSateChangedEvent(imuState));
		}
	}

	public boolean checkLedState(){
		return ledState;
	}

	public boolean checkImuState(){
		return imuState;
	}


	private void onCameraPermissionOk(){
		requestCameraPermissionFlag = false;
	}

	private void onCameraDisConnect(){
		requestCameraPermissionFlag = false;

	}

	private void onControlPermissionOk(UsbDevice device){

	}

	private void onControlDisConnect(){

	}


	private void tryConnectUsbConntrolDevice(){

			if(controlDevice == null){
				return;
			}

	}

	public void stopUVCPreview(){

	}

	public void startUVCPreview(){
	}

	private void onReadyPreview(){

	}

	public boolean checkUSBConnectState(){
		// True only while uvcCameraDevice is set; a camera detach sets it to null.
		return this.uvcCameraDevice != null;
	}

	public boolean checkUVCCameraOpenSate(){
		return false;
	}

	public boolean tryOpenUVCCamera(){
		return false;
	}


	/**
	 * Rotates an NV21 frame (Y plane of width*height bytes, then interleaved chroma pairs shared
	 * by 2x2 blocks) by 0, 90, 180 or 270 degrees. Rotation 0 returns the input array itself;
	 * other values throw. For 90, swap and xflip are true: with width 4 and height 2, pixel (0,0)
	 * goes to column 2-0-1=1 of row 0 in a 2-wide output, so yOut is 1. For 270 only yflip joins
	 * swap; for 180 both flips apply without swap.
	 */
	public static byte[] rotateNV21_working(final byte[] yuv,
	                                   final int width, final int height, final int rotation) {
		if (rotation == 0) return yuv;
		if (rotation % 90 != 0 || rotation < 0 || rotation > 270) {
			throw new IllegalArgumentException("0 <= rotation < 360, rotation % 90 == 0");
		}
		final byte[] output = new byte[yuv.length];
		final int frameSize = width * height;
		final boolean swap = (rotation % 180 != 0);
		final boolean xflip = (rotation % 270 != 0);
		final boolean yflip = (rotation >= 180);
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				final int yIn = j * width + i;
				// (j>>1) and (i & ~1) select the chroma pair of the 2x2 block that holds this
				// pixel.
				final int uIn = frameSize + (j >> 1) * width + (i & ~1);
				final int vIn = uIn + 1;
				final int wOut     = swap  ? height              : width;
				final int hOut     = swap  ? width               : height;
				final int iSwapped = swap  ? j                   : i;
				final int jSwapped = swap  ? i                   : j;
				final int iOut     = xflip ? wOut - iSwapped - 1 : iSwapped;
				final int jOut     = yflip ? hOut - jSwapped - 1 : jSwapped;
				final int yOut = jOut * wOut + iOut;
				final int uOut = frameSize + (jOut >> 1) * wOut + (iOut & ~1);
				final int vOut = uOut + 1;
				output[yOut] = (byte)(0xff & yuv[yIn]);
				output[uOut] = (byte)(0xff & yuv[uIn]);
				output[vOut] = (byte)(0xff & yuv[vIn]);
			}
		}
		return output;
	}

	/**
	 * Mirrors an NV21 frame left to right in place. Each Y row is reversed by swapping its ends:
	 * with w 4 this swaps 0 with 3 and 1 with 2, and with an odd width the middle byte stays put.
	 */
	private void Mirror(byte[] src, int w, int h){
		//y
		byte temp1;
		int q1,q2;
		for (int j = 0;j < h; j++) {
			q1 = j * w;
			q2 = q1 + (w - 1);
			for(int i = 0;i < (w / 2); i++) {
				temp1 = src[q1];
				src[q1] = src[q2];
				src[q2] = temp1;
				q1++;
				q2--;
			}
		}
		//uv: 按UV对交换
		for (int j = 0;j < (h / 2); j++) {
			q1 = j * w;
			q2 = q1 + (w - 1 - 1);
			while(q1 < q2) {
				// Adding w*h skips the Y plane to reach the chroma rows.
				temp1 = src[q1 + w * h];
				src[q1 + w * h] = src[q2 + w * h];
				src[q2 + w * h] = temp1;
				temp1 = src[q1 + 1 + w * h];
				src[q1 + 1 + w * h] = src[q2 + 1 + w * h];
				src[q2 + 1 + w * h] = temp1;
				q1 += 2;
				q2 -= 2;
			}
		}
	}


	public int openXmanScreen(){
		// Returns -1 when no control device is attached.
		if(controlDevice == null){
			return -1;
		}
		return -1;
	}

	public int closeXmanScreen(){
		if(controlDevice == null){
			return -1;
		}

		return -1;
	}


	public boolean checkScreenState(){
		return screenState;
	}

}
