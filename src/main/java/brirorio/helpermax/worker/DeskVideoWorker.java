/*
 * Receives a remote desktop video stream over a WvpChannel and shows it. start creates the decoder
 * chosen by the AppComm.videoSetting flags, opens the stream on a background thread and launches
 * MyDecodeThread. onReadMessage runs because this object is the channel's event callback; it
 * records the frame size from the stream response and queues each video sample's bytes. The decode
 * thread drains that queue into the software decoder and DisplayView, or forwards packets to
 * AvcDecoderManager. mutex ties isWorking, the channel and the decoder together so stop, channel
 * setup and decoding do not overlap.
 */
package brirorio.helpermax.worker;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.SurfaceView;

import brirorio.AppComm;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.util.EncoderHelper;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.RecyleBuffer;
import brirorio.helpermax.util.avcdecoder.AvcDecoderManager;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.openjl.DisplayManagerView;
import brirorio.helpermax.widget.openjl.DisplayView;
import brirorio.wvp.core.VideoDecoder;
import brirorio.wvp.messages40.ChannelDisconnectRequest;
import brirorio.wvp.messages40.MediaSample;
import brirorio.wvp.messages40.StreamDownloadResponse;
import brirorio.wvp.messages40.WvpMessage;

/**
 * 桌面视频接收线程&视频显示的逻辑
 */
public class DeskVideoWorker implements WvpChannel.IChannelEventCallback {
    private final String TAG = "DeskVideoWorker";
    /**
     * Guards the clearing of isWorking in stop, the hand-over of the opened channel and each
     * software decode, so the channel and decoder cannot be torn down mid-decode.
     */
    private Object mutex = new Object();

    /**是否在传送工作*/
    private volatile boolean isWorking;

    //* =========================== others/fields =========================== *//

    /**桌面传送请求的ownerID*/
    private String m_ownerID;
    private String m_routeID;

    /**桌面视频通道*/
    private WvpChannel deskVideoChannel;

    //* =========================== parameters =========================== *//

    /**桌面显示的控件*/
    private DisplayView m_displayView;

    private SurfaceView m_surfaceView;

    /**显示&解码工具类*/
    private MyDecodeVideoView m_decodeVideoView;

    /**回调接口*/
    private VideoDataCallback m_videoDataCallback;

    //* =========================== Message =========================== *//

    private int videoWidth;
    /**
     * Frame size taken from a successful stream download response; every decoded frame is
     * displayed at this size rather than at one reported by the decoder.
     */
    private int videoHeight;
    private byte[] frameBuffer = new byte[1920 * 1080 * 3 / 2];

    //* =========================== 解码器 =========================== *//

    private VideoDecoder x264Decoder;
    private AvcDecoderManager avcDecoderManager;

    public String getOwnerID() {
        return m_ownerID;
    }

    public void setVideoDataCallback(VideoDataCallback videoDataCallback) {
        m_videoDataCallback = videoDataCallback;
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
     * Not synchronized itself; stop reaches it through releaseDecoder while holding mutex, which
     * keeps it from running during a decode.
     */
    public void releaseX264Decoder() {
        if (x264Decoder != null) {
            x264Decoder.destroy();
            x264Decoder = null;
        }
    }


    private void initAVCDecoder(SurfaceView surfaceView) {
        // The MIME type comes from a fixed encode type of 1, and no state callback is given to the
        // manager.
        avcDecoderManager = new AvcDecoderManager(EncoderHelper.getMimeTypeByVideoEncodeType(1));
        avcDecoderManager.start(1280, 720, surfaceView);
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

    public DeskVideoWorker(String ownerID,String routeID, VideoDataCallback videoDataCallback, MyDecodeVideoView decodeVideoView) {
        m_ownerID = ownerID;
        m_routeID = routeID;
        m_videoDataCallback = videoDataCallback;
        m_decodeVideoView = decodeVideoView;
        // Both hardware flags set means the display view is cast to SurfaceView; otherwise it must
        // be a DisplayManagerView whose first display is used.
        if(AppComm.videoSetting.isSupportH264Decoder && AppComm.videoSetting.isEnableH264Decoder){
            m_surfaceView =  (SurfaceView) m_decodeVideoView.getDisplayView();
        }else{
            m_displayView = ((DisplayManagerView) m_decodeVideoView.getDisplayView()).displayAtIndex(0);
        }
    }

    public DeskVideoWorker(String ownerID,String routeID, VideoDataCallback videoDataCallback, DisplayView displayView) {
        m_ownerID = ownerID;
        m_routeID = routeID;
        m_videoDataCallback = videoDataCallback;
        m_displayView = displayView;
    }

    /**视频数据队列*/
    private MyLinkedBlockingQueue receivedVideoQueue = new MyLinkedBlockingQueue();

    /**
     * 解码输出缓冲池
     */
    private RecyleBuffer recyleBuffer = new RecyleBuffer();

    /**
     * 建立视频流通道并启动解码线程
     */
    public void start() {
        // isWorking is raised after the decoder exists and before the channel thread runs, so that
        // thread's check under mutex sees the worker as active unless stop has run meanwhile.
        initDecoder();

        isWorking = true;

        //  建立桌面视频流通道
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Runs off the caller's thread; the login settings supply server, port and
                    // user, the route picks the stream, and this worker is registered to receive
                    // the channel's messages.
                    WvpChannel channel = AppComm.newCoreUtil.streamDownload(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.dataServicePort, AppComm.loginSettings.userID, m_routeID, DeskVideoWorker.this);
                    // If stop ran while the channel was opening, isWorking is false and the
                    // channel is not stored; the local reference survives, and the channel is
                    // disconnected and closed just below.
                    synchronized (mutex) {
                        if (isWorking) {
                            deskVideoChannel = channel;
                            channel = null;
                        }
                    }
                    if (channel != null) {
                        channel.send(new ChannelDisconnectRequest(), false);
                        channel.closeChannel(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Started at once; packets it takes before the channel is stored are not decoded, because
        // the locked block requires deskVideoChannel.
        new MyDecodeThread().start();
    }

    public void stop(){
        // Holding mutex makes stop wait for a decode in progress and keeps the channel thread from
        // storing a channel after isWorking is cleared.
        synchronized (mutex) {
            isWorking=false;
            // Disconnect, close and decoder release happen only when a channel was stored; if send
            // or closeChannel throws, the exception is printed and the remaining steps in the
            // block are skipped.
            if (deskVideoChannel != null) {
                ChannelDisconnectRequest req = new ChannelDisconnectRequest();
                try {
                    deskVideoChannel.send(req, false);
                    deskVideoChannel.closeChannel(1);
                    deskVideoChannel = null;
                    releaseDecoder();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage msg) {
        switch (msg.messageType) {
            // 流下载应答
            case 1096: {
                StreamDownloadResponse response = (StreamDownloadResponse) msg;
                // Result code 1 takes the success branch: the media size is saved for display and
                // onStart fires; any other code goes to onFailed.
                if (response.resultCode == 1) {
                    // Video
                    videoWidth = response.mediaWidth;
                    videoHeight = response.mediaHeight;

                    if (m_videoDataCallback != null) {
                        m_videoDataCallback.onStart();
                    }

                } else {
                    if (m_videoDataCallback != null) {
                        m_videoDataCallback.onFailed(response.resultCode, "Stream download request failed");
                    }
                }
                break;
            }
            // 视频数据包
            case 201: {
                // Only the sample's data bytes are queued; frame is cleared right after, so the
                // field holds no sample between messages.
                frame = (MediaSample) msg;

                //将收到的视频数据放入队列
                receivedVideoQueue.offer(frame._sampleData);

                frame = null;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Outgoing messages, channel errors and closure are ignored here; none of them changes
     * isWorking or reaches the callback.
     */
    @Override
    public void onSendMessage(WvpChannel channel, byte[] msg) {

    }

    @Override
    public void onError(WvpChannel channel, Exception err) {

    }

    @Override
    public void onClosed(WvpChannel channel, int closeReason) {

    }

    /**
     * 当前接收到的数据包
     */
    MediaSample frame = null;

    private byte receiveData[] = null;

    //* =========================== MyDecodeThread =========================== *//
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

                if (receiveData != null){
                    byte[] buffer = recyleBuffer.take();
                    int result = 0;
                    synchronized (mutex) {
                        // All three conditions are checked under mutex, so a frame is decoded only
                        // while working, with a software decoder and an open channel.
                        if (isWorking && x264Decoder != null && deskVideoChannel != null) {
                            result = x264Decoder.decode(receiveData, receiveData.length, buffer, buffer.length);
                            if (result != -1) {
                                if (isWorking ) {
                                    if(m_displayView != null){
                                        if (x264Decoder != null) {
                                            // Draws at the size from the stream response;
                                            // onSuccess is never called from this loop.
                                            m_displayView.displayVideo(buffer, videoWidth, videoHeight, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Packets reach the hardware manager outside the lock and regardless of the
                    // channel check above.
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

    public interface VideoDataCallback {
        public void onSuccess(byte[] rgbaImage, int videoWidth, int videoHeight);
        public void onFailed(int errorCode, String msg);
        public void onStart();
    }
}
