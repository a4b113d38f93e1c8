/*
 * Wraps a CameraGLESRenderer that draws into a GLSurfaceView on demand and encodes frames with a
 * MediaFormat built from the preview size, the EncoderHelper bitrate and the frame rate. The
 * renderer reports codec config through writeConfig, which stores SPS, and each encoded frame
 * through writeEncodedFrame, which puts the stored SPS in front of key frames, counts frames and
 * bytes, and passes the result to the OnOut246DataCallback. One of the initEncoder overloads must
 * run first: most other methods do nothing while the renderer is null, and onResume relies on the
 * surface already being set.
 */
package brirorio.helpermax.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.util.grafika.CameraGLESRenderer;
import brirorio.helpermax.util.grafika.VideoEncoderCallback;
import brirorio.helpermax.util.grafika.bean.MyFace;

public class GLEncoder {
    private final static String TAG = "GLEncoder";

    private GLSurfaceView mGLSurface;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private Context mContext;
    private boolean curBitrate;
	/**
	 * Replaced in the constructor by EncoderHelper.getFps(); this value is used for both the
	 * format frame rate and the renderer fps.
	 */
	private int mPreviewFrameRate = 15;// defaultFPS
	private int mEncoderFrameRate = 25;
	/**
	 * Passed as KEY_I_FRAME_INTERVAL, which MediaFormat reads in seconds, so a key frame is
	 * requested about once per second.
	 */
	private int mIFrameInterval = 1;
    public int expectLengthPerSecond = 184320;/** 预期每秒码流大小 */

    // media params
    private CameraGLESRenderer mRenderer;

	private Defines.OnOut246DataCallback mOut246DataCallback;

    /**
     * Set by writeConfig; writeEncodedFrame reads its length on every key frame, so the codec
     * config must arrive before the first key frame.
     */
    private byte[] SPS;

    public GLEncoder(Context context, Defines.OnOut246DataCallback out246DataCallback) {
        mContext = context;
        this.mOut246DataCallback = out246DataCallback;
        mPreviewFrameRate = EncoderHelper.getFps();
    }
    
    public void setOut246DataCallback(Defines.OnOut246DataCallback out246DataCallback){
    	this.mOut246DataCallback = out246DataCallback;
    }
    
	/**
	 * Faces are mapped using the current preview size, which is 0 by 0 until initEncoder runs;
	 * they are converted even when there is no renderer and then discarded.
	 */
	public void setFace(Camera.Face[] faces, int cameraID) {
		MyFace[] fs = new MyFace[faces.length];
		for (int i = 0; i < faces.length; i++) {
			MyFace myFace = new MyFace(faces[i], cameraID, mPreviewWidth, mPreviewHeight);
			fs[i] = myFace;
		}
		if (mRenderer != null) {
			mRenderer.setFace(fs);
		}
	}
	
	public void setFace2(MyFace[] faces){
		if (mRenderer != null) {
			mRenderer.setFace(faces);
		}
	}

	public void setWaterMarkInfo(String company, String barcode, int picDeg,int align) {
		if (mRenderer != null) {
			mRenderer.setWaterMarkInfo(company, barcode, picDeg,align);
			// The shared alignment code changes only when a renderer exists, so a call before
			// initEncoder leaves it untouched.
			Defines.WATER_MARKER_ALIGEN_CODE=align;
		}
	}

    /** 本次链接一共有多少帧 */
    private long totalFrameCount;

    /** 本次链接一共有多少字节的数据 */
    private long totalFrameLength;

    /** 第一帧的发送时间 */
    private long firstFrameTimeMillis;

    /**
     * The counters are only ever increased, so they cover the whole life of this object, not a
     * single encoding run.
     */
    public long getTotalFrameCount() {
        return totalFrameCount;
    }

    public long getTotalFrameLength() {
        return totalFrameLength;
    }

    public long getFirstFrameTimeMillis() {
        return firstFrameTimeMillis;
    }

    public int getExpectLengthPerSecond() {
        return expectLengthPerSecond;
    }

    /** 接收 CameraGLESRenderer 编码后的数据，关键帧前补上 SPS 后输出 */
    VideoEncoderCallback mCallback = new VideoEncoderCallback() {
        @SuppressLint("NewApi")
        @Override
        public void writeEncodedFrame(final ByteBuffer encodedFrame, final MediaCodec.BufferInfo bufferInfo, MediaFormat format) {
            byte[] fallbackBuffer = new byte[bufferInfo.size];
            // Copies exactly bufferInfo.size bytes from the buffer's current position and advances
            // that position.
            encodedFrame.get(fallbackBuffer, 0, bufferInfo.size);

            //判断是否是关键帧
            if (AppComm.isIFrame(fallbackBuffer, AppComm.videoSetting.mimeType)) {
                // For example, a 20-byte SPS and a 5000-byte key frame give a 5020-byte array with
                // SPS at offsets 0 to 19 and the frame from 20, and totalFrameLength grows by
                // 5020.
                byte[] sps = new byte[SPS.length + fallbackBuffer.length];
                System.arraycopy(SPS, 0, sps, 0, SPS.length);
                System.arraycopy(fallbackBuffer, 0, sps, SPS.length, fallbackBuffer.length);
                if (null != GLEncoder.this.mOut246DataCallback) {
                    mOut246DataCallback.onOut246Data(sps);
                }
                // Bytes and frames are counted even when no output callback is set.
                totalFrameLength += sps.length;
            } else {
                if (null != GLEncoder.this.mOut246DataCallback) {
                    mOut246DataCallback.onOut246Data(fallbackBuffer);
                }
                totalFrameLength += fallbackBuffer.length;
            }
            totalFrameCount++;
        }

		@Override
		public void writeConfig(ByteBuffer encodedFrame,
				MediaCodec.BufferInfo bufferInfo, MediaFormat encodeformat) {
			byte[] fallbackSPS = new byte[bufferInfo.size];
			encodedFrame.get(fallbackSPS, 0, bufferInfo.size);
			SPS = fallbackSPS;
			// Reset on every config callback, so a codec restart that sends config again moves the
			// first-frame time.
			firstFrameTimeMillis = System.currentTimeMillis();
			LogUtil.e(TAG,"SPS LENGTH" + SPS.length);
		}
		// Encoder exceptions and re-encode requests are ignored here.
		@Override
		public void handleException(Exception e) {
		}

		@Override
		public void encodingFrameAgain() {
		}
    };

    public void initEncoder(GLSurfaceView surface,
                            int videoWidth, int videoHeight,
                            Camera camera, CameraGLESRenderer.RenderCallback callback) {
        this.mGLSurface = surface;
        mPreviewWidth = videoWidth;
        mPreviewHeight = videoHeight;
        // GLSurfaceView needs the client version before setRenderer, and the renderer must exist
        // before setRenderer is called.
        surface.setEGLContextClientVersion(2);
        mRenderer = new CameraGLESRenderer(surface, camera, mCallback, callback);
        try {
            mRenderer.setVideoParameter(getMediaFormat());
        } catch (IOException e) {
            e.printStackTrace();
        }
        surface.setRenderer(mRenderer);
        // With this mode a frame is drawn only when the renderer or another caller requests one.
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setFps(mPreviewFrameRate);
    }

    public void initEncoder(GLSurfaceView surface,
                            int videoWidth, int videoHeight,
                            CameraGLESRenderer.RenderCallback callback) {
        this.mGLSurface = surface;
        mPreviewWidth = videoWidth;
        mPreviewHeight = videoHeight;
        surface.setEGLContextClientVersion(2);
        mRenderer = new CameraGLESRenderer(surface, mCallback, callback);
        try {
            mRenderer.setVideoParameter(getMediaFormat());
            // These size fields are inside the try, so they stay unset if setVideoParameter
            // throws.
            this.mRenderer.imgHeight = this.mPreviewHeight;
            this.mRenderer.imgWidth = this.mPreviewWidth;
        } catch (IOException e) {
            e.printStackTrace();
        }
        surface.setRenderer(mRenderer);
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setFps(mPreviewFrameRate);
    }

    @SuppressLint("NewApi")
    private MediaFormat getMediaFormat() {
        // No MIME type or color format is set here, only size, bitrate, frame rate and key frame
        // interval.
        MediaFormat format = new MediaFormat();
		format.setInteger(MediaFormat.KEY_WIDTH, mPreviewWidth);
		format.setInteger(MediaFormat.KEY_HEIGHT, mPreviewHeight);
		format.setInteger(MediaFormat.KEY_BIT_RATE, getBitrate());
		format.setInteger(MediaFormat.KEY_FRAME_RATE, mPreviewFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        return format;
    }

    private void calculateExpectedLength() {
        if(DeviceModelUtil.isModelBT350()||DeviceModelUtil.isModelG200()){
            AppComm.videoSetting.coefficient=1;
        }
        if (mPreviewWidth * mPreviewHeight <= 129600) {
            expectLengthPerSecond = 81920;
        } else if (mPreviewWidth * mPreviewHeight <= 518400) {
            expectLengthPerSecond = 256000;

        } else if (mPreviewWidth * mPreviewHeight <= 921600) {
            expectLengthPerSecond = 512000;
        }
    }

    public int getBitrate() {
    	return EncoderHelper.getBitrate(mPreviewWidth, mPreviewHeight);
    }

	public int getFPS() {
		if (mRenderer != null) {
			return mRenderer.getFps();
		}
		// Before initEncoder there is no renderer, so the default 15 is returned.
		return 15;
	}

    @Deprecated
    public void resetCamera(Camera camera) {
        if (mRenderer != null) {
            mRenderer.switchCamera(camera);
        }
        onResume();
        startEncoding();
    }
    
    public void resetCamera() {
        if (mRenderer != null) {
            // The renderer restarts first, then the surface resumes, then encoding starts; with no
            // renderer only the surface resume has any effect.
            mRenderer.restart();
        }
        onResume();
        startEncoding();
    }

    public void startEncoding() {
        if (mRenderer != null) {
            mRenderer.startEncoding();
        }
    }

    public void stopEncoding() {
        if (mRenderer != null) {
            mRenderer.stopEncoding();
        }
    }

    public void onPause() {
        if (mRenderer != null && mGLSurface != null) {
            // The renderer is stopped before the surface pauses, and nothing happens unless both
            // the renderer and the surface are set.
            mRenderer.quit();
            mGLSurface.onPause();
        }
    }

    public void onResume() {
        mGLSurface.onResume();
    }

    /**
     * With a null renderer an empty one is installed; a non-null renderer is set here, so the
     * caller must not set it on the surface beforehand.
     */
    public static void setGlParam(GLSurfaceView surface, GLSurfaceView.Renderer renderer) {
        surface.setEGLContextClientVersion(2);
        if (renderer == null) {
            // GLSurfaceView creates its render thread only in setRenderer, so a no-op renderer is
            // installed to let setRenderMode below work.
            surface.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                }
            });
        } else {
            surface.setRenderer(renderer);
        }
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    public void setRates(int bitrate, int fps) {
    	if (mRenderer != null) {
    		// On API level 19 and below the new rates are ignored silently.
    		if (Build.VERSION.SDK_INT > 19) {
    	    	mRenderer.setRates(bitrate, fps);
			}
    	}
    }
    
    public void setFps(int fps) {
    	if (mRenderer != null) {
        	mRenderer.setFps(fps);
    	}
    }
}
