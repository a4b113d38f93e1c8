/*
 * Decodes queued video packets on a thread of its own and shows the frames. Callers push encoded
 * byte arrays through inQueueVideoData. MyDecodeThread takes them one at a time and runs them
 * through the software VideoDecoder into a pooled buffer. It then draws the result on a
 * DisplayView and reports it through StateCallback, and also forwards each packet to
 * AvcDecoderManager when that hardware path exists. The AppComm.videoSetting flags pick which
 * decoder start creates and which one stop releases.
 */
package brirorio.helpermax.worker;

import android.view.SurfaceView;

import brirorio.AppComm;
import brirorio.helpermax.util.EncoderHelper;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.RecyleBuffer;
import brirorio.helpermax.util.avcdecoder.AvcDecoderManager;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.openjl.DisplayManagerView;
import brirorio.helpermax.widget.openjl.DisplayView;
import brirorio.wvp.core.VideoDecoder;

/**
 * 视频解码线程&视频显示的逻辑
 */
public class DecodeVideoWorker{
    private final String TAG = "DeskVideoWorker";

    /**是否在传送工作*/
    private volatile boolean isWorking;

    private int m_VideoEncodeType = 1;
    //* =========================== parameters =========================== *//

    /**桌面显示的控件，默认支持多屏*/
    private DisplayView m_displayView;

    /**显示&解码工具类*/
    private MyDecodeVideoView m_DecodeVideoView;

    /**回调接口*/
    private StateCallback m_StateCallback;

    private SurfaceView m_surfaceView;

    //* =========================== Message =========================== *//

    private int videoWidth;
    private int videoHeight;
    private byte[] frameBuffer = new byte[1920 * 1080 * 3 / 2];

    //* =========================== 解码器 =========================== *//
    private VideoDecoder x264Decoder;
    private AvcDecoderManager avcDecoderManager;

    /**
     * Replaces the callback used for onSuccess in the decode loop; the AVC manager keeps the
     * reference it was given when start ran.
     */
    public void setVideoDataCallback(StateCallback videoDataCallback) {
        m_StateCallback = videoDataCallback;
    }

    /**
     * x264解码器初始化
     */
    private void initX264Decode() {
        if (x264Decoder == null) {
            x264Decoder = new VideoDecoder();
            x264Decoder.init(2, 1, 1920, 1080);
        }
    }

    /**
     * Synchronized on this worker, the same monitor the decode loop holds, so the native decoder
     * is never destroyed during a decode call; nulling the field makes the loop skip decoding
     * afterwards.
     */
    public synchronized void releaseX264Decoder() {
        if (x264Decoder != null) {
            x264Decoder.destroy();
            x264Decoder = null;
        }
    }

    /**
     * Builds the hardware decoder for the current encode type, starts it with fixed sizes on the
     * given surface and hands it the current state callback.
     */
    private void initAVCDecoder(SurfaceView surfaceView) {
        avcDecoderManager = new AvcDecoderManager(EncoderHelper.getMimeTypeByVideoEncodeType(m_VideoEncodeType));
        avcDecoderManager.start(1280, 720, surfaceView);
        avcDecoderManager.setStateCallback(m_StateCallback);
    }

    private void releaseAVCDecoder() {
        if(avcDecoderManager != null){
            avcDecoderManager.release();
        }

    }

    /**
     * 初始化解码器
     */
    private void initDecoder() {
        // Both flags must be true for the hardware path, otherwise the software decoder is
        // created; releaseDecoder tests the same flags to choose what to free.
        if(AppComm.videoSetting.isSupportH264Decoder && AppComm.videoSetting.isEnableH264Decoder){
            initAVCDecoder(m_surfaceView);
        }else{
            initX264Decode();
        }
    }

    private void releaseDecoder() {
        if(AppComm.videoSetting.isSupportH264Decoder && AppComm.videoSetting.isEnableH264Decoder){
            releaseAVCDecoder();
        }else {
            releaseX264Decoder();
        }
    }

    public DecodeVideoWorker(StateCallback videoDataCallback, MyDecodeVideoView decodeVideoView, int pisVideoEncodeType) {
        m_StateCallback = videoDataCallback;
        m_DecodeVideoView = decodeVideoView;
        m_VideoEncodeType = pisVideoEncodeType;
        // With the hardware flags set the display view is cast to SurfaceView; otherwise it must
        // be a DisplayManagerView, and only its first display is drawn on.
        if(AppComm.videoSetting.isSupportH264Decoder && AppComm.videoSetting.isEnableH264Decoder){
            m_surfaceView =  (SurfaceView) m_DecodeVideoView.getDisplayView();
        }else{
            m_displayView = ((DisplayManagerView) m_DecodeVideoView.getDisplayView()).displayAtIndex(0);
        }
    }

    public DecodeVideoWorker(StateCallback videoDataCallback, DisplayView displayView, SurfaceView glSurfaceView, int pisVideoEncodeType) {
        m_StateCallback = videoDataCallback;
        m_displayView = displayView;
        m_surfaceView = glSurfaceView;
        m_VideoEncodeType = pisVideoEncodeType;
    }

    /**视频数据队列*/
    private MyLinkedBlockingQueue receivedVideoQueue = new MyLinkedBlockingQueue();

    /**
     * 解码输出缓冲池
     */
    private RecyleBuffer recyleBuffer = new RecyleBuffer();

    /**
     * 启动解码线程
     */
    public void start() {
        initDecoder();
        isWorking = true;

        new MyDecodeThread().start();
    }

    /**
     * Updates the encode type first so initDecoder builds the hardware decoder for it.
     */
    public void start(int pisVideoEncodeType) {
        m_VideoEncodeType=pisVideoEncodeType;
        start();
    }

    private byte receiveData[] = null;

    public void inQueueVideoData(byte[] pVideoData){
        receivedVideoQueue.offer(pVideoData);

    }

    /**
     * Clearing isWorking ends the loop at its next check and makes the locked block skip decoding;
     * the decoder chosen by the video flags is then released.
     */
    public void stop(){
        isWorking=false;
        releaseDecoder();
    }

    class MyDecodeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isWorking) {
                try {
                    receiveData = receivedVideoQueue.take();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null packet means nothing was taken; the else branch sleeps 1 ms and logs
                // before trying again.
                if (receiveData != null){
                    // Borrows an output buffer from the pool; it goes back through recyle at the
                    // end of this iteration whether or not decoding succeeded.
                    byte[] buffer = recyleBuffer.take();
                    int result = 0;
                    // Pairs with releaseX264Decoder; isWorking and the decoder are checked again
                    // inside the lock because stop may have run since the loop test.
                    synchronized (DecodeVideoWorker.this) {
                    if (isWorking && x264Decoder != null) {
                        result = x264Decoder.decode(receiveData, receiveData.length, buffer, buffer.length);

                        // A result of -1 is treated as failure and nothing is shown; any other
                        // result draws the buffer at the decoder's own frame size and passes it to
                        // onSuccess.
                        if (result != -1) {
                            if (isWorking) {
                                if(m_displayView != null){
                                    if (x264Decoder != null) {
                                        m_displayView.displayVideo(buffer, x264Decoder.frameWidth(), x264Decoder.frameHeight(), 0);
                                    }
                                }
                            }
                            //刷新后台界面
                            if (m_StateCallback != null) {
                                m_StateCallback.onSuccess(buffer, x264Decoder.frameWidth(), x264Decoder.frameHeight());
                            }
                        }
                    }
                    }
                    // Runs outside the lock for every taken packet once the hardware manager
                    // exists, independent of the software decode above.
                    if(avcDecoderManager != null){
                        avcDecoderManager.inqueueVideoData(receiveData);
                    }

                    recyleBuffer.recyle(buffer);
                }else{
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, "sleep 1");
                }
            }
        }
    }

    public interface StateCallback {
        public void onSuccess(byte[] rgbaImage, int videoWidth, int videoHeight);
        public void onFailed(int errorCode, String msg);
        public void onStart();
    }
}
