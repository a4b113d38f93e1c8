/*
 * Hardware video decoding that follows a SurfaceView's lifecycle. start() records the frame size,
 * builds one holder callback and attaches it. When the surface is created, that callback creates a
 * MediaCodec for the configured MIME type, configures it on the surface and starts a Decoder
 * thread. The thread reads from the blocking queue that inqueueVideoData fills, and chunks are
 * accepted only while isWorking is true. Destroying the surface interrupts and joins the thread,
 * then stops and releases the codec. A timeout from the thread triggers a full restart on the
 * remembered surface, and a success report stores the decoded size and forwards it.
 */
package brirorio.helpermax.util.avcdecoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.worker.DecodeVideoWorker;

/**
 * 视频硬解码管理
 */
public class AvcDecoderManager {
    private static final String TAG = "Player";
    private int video_W = 1280;// 视频宽度
    private int video_H = 720;// 视频高度
    private int FrameRate = 30;// 视频帧率默认为30
    private Boolean UseSPSandPPS = true;// 是否需要使用SPSPPS
    private boolean isWorking = false;// 是否自检处于工作状态
    private String MIME_TYPE = "video/avc";// 默认为平台标准H264解码器
    /**
     * Shared with the decoder thread: inqueueVideoData is the producer. The queue is created
     * without a capacity, so put never waits for space.
     */
    private LinkedBlockingQueue<DataChunk> mDataList = new LinkedBlockingQueue<>();// 初始化队列
    private Thread mDecodeThread;// 解码线程
    private Surface mSurface;// 解码surface

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceHolder.Callback mSurfaceHolderCallback;// holder回调
    private MediaCodec mCodec;// mediacodec
    private DecoderCheckCallback m_DecoderCheckCallback;// 解码器回调信息
    //硬解码视频回调
    DecodeVideoWorker.StateCallback mStateCallback;
    //解码视频像素
    private int decodeVideoWidth;
    private int decodeVideoHeight;

    public AvcDecoderManager(String MIME_TYPE) {
        this.MIME_TYPE = MIME_TYPE;
    }

    public void setDecoderCheckCallback(DecoderCheckCallback m_DecoderCheckCallback) {
        this.m_DecoderCheckCallback = m_DecoderCheckCallback;
    }

    /**
     * The surface is not used here; decoding starts only when the holder reports surfaceCreated to
     * the registered callback.
     */
    private void prepareSuface(SurfaceView sfv) {
        mSurfaceView = sfv;
        mSurfaceHolder = sfv.getHolder();
        // add surfaceholder callback
        // remove firstly,avoid adding multiple callback

        mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        Log.d(TAG, "ADD SURFACE CALLBACK");
    }

    /**
     * The codec must already be configured. isWorking is set last, so inqueueVideoData drops
     * chunks until the thread exists.
     */
    private void startDecodingThread() {
        // start the decode thread

        mCodec.start();
        Logger.d(TAG, "startDecodingThread");
        Decoder.DecodeStateCallback decodeStateCallback = new Decoder.DecodeStateCallback() {

            @Override
            public void onTimeOut() {
                // Rebuilds the codec on mSurface, the surface captured in surfaceCreated.
                reStartPlayer();
            }

            @Override
            public void onSuccess(int h265Width, int h265Height) {
                // These stay zero until the first success report; the state callback receives null
                // as its first argument.
                decodeVideoWidth=h265Width;
                decodeVideoHeight=h265Height;
                if (mStateCallback != null) {
                    mStateCallback.onSuccess(null,h265Width,h265Height);
                }
            }
        };
        mDecodeThread = new Decoder(mCodec, FrameRate, mDataList,
                decodeStateCallback);
        mDecodeThread.start();
        isWorking = true;
    }

    private void stopPlayer(boolean nullSurface) {
        Logger.d(TAG, "stopPlayer");
        // Repeated stops are no-ops. For example, surfaceDestroyed followed by release() only
        // tears down once.
        if (!isWorking) {
            return;
        }
        isWorking = false;

        if (mDecodeThread == null) {
            return;
        }
        try {
            // join decode thread

                mDecodeThread.interrupt();
                // Waiting for the thread to exit before stop() keeps the codec from being stopped
                // while the thread may still be using it.
                mDecodeThread.join();

            // stop the codec and release

            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // try again
            try {
                mCodec.release();
            } catch (Exception ex) {
            }
            LogUtil.e(TAG,  "" + e.toString());
        } finally {
            mCodec = null;
        }
    }

    private void releasePlayer() {
        Logger.d(TAG, "releasePlayer");
        if (mDataList != null) {
            // Pending chunks are discarded so a restarted codec does not decode stale data.
            mDataList.clear();
        }

        // remove surfaceholder callback

        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
        }
        mSurfaceHolder = null;
        // Nulling the callback makes the next start() build a new one.
        mSurfaceHolderCallback = null;
        mSurfaceView = null;
    }

    /**
     * prepare for decoding
     */
    private void startPlayer(Surface surface) {

        // A non-null codec means the player is already running. This stops surfaceCreated from
        // creating a second codec.
        if (mCodec != null) {
            return;
        }
        try {

            // create decoder @param 265 or 264
            Logger.d(TAG, "create codec");
            mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            String n = mCodec.getName();

            LogUtil.e(TAG, "CODEC NAME:" + n);
        } catch (IOException e) {
            e.printStackTrace();
            if (m_DecoderCheckCallback != null) {
                m_DecoderCheckCallback.onError(e);
            }
            // If creation fails, mCodec stays null and no thread starts.
            return;
        }

        // configure the codec according to the stream

        MediaFormat mFormat = MediaFormat.createVideoFormat(MIME_TYPE,
                video_W, video_H);
        // Always true here, so these buffers are always set before configure.
        if (UseSPSandPPS) {
            //配置sps数据
            mFormat.setByteBuffer(
                    "",
                    ByteBuffer.wrap(new byte[] {

                    }));
            //配置pps数据
            mFormat.setByteBuffer(
                    "",
                    ByteBuffer.wrap(new byte[] {

                    }));
        }
        try {
            // FrameRate defaults to 30; the same value is passed to the decoder thread.
            mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
            // configure the codec with the format and the output surface
            mCodec.configure(mFormat, surface, null, 0);
            // start decode thread
            startDecodingThread();
            if (m_DecoderCheckCallback != null) {
                m_DecoderCheckCallback.onSuccess();
            }

        } catch (Exception e) {
            if (m_DecoderCheckCallback != null) {
                m_DecoderCheckCallback.onError(e);
            }
            LogUtil.e(TAG,  "" + e.toString());
            // Any configure or start failure releases the codec and nulls it, so a later
            // surfaceCreated can retry.
            mCodec.release();
            mCodec = null;
        }

    }

    private void reStartPlayer() {
        // The order matters: stopPlayer nulls mCodec, and only then can startPlayer pass its guard
        // and build a new codec.
        stopPlayer(false);
        releasePlayer();
        startPlayer(mSurface);
    }

    /**
     * @param width   视频宽度
     * @param height  视频高度
     * @param surface 解码渲染surface
     */
    public void start(int width, int height, SurfaceView surface) {
        this.video_W = width;
        this.video_H = height;
        // The callback is built once and reused. New width and height apply to the next codec
        // created.
        if (mSurfaceHolderCallback == null) {
            /**
             * 当已经初始化SurfaceView，同时holder的回调创建完成，启动解码器
             */
            mSurfaceHolderCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    LogUtil.e(TAG, "created");
                    // Kept so reStartPlayer can reuse the surface after a timeout.
                    mSurface = holder.getSurface();
                    startPlayer(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    stopPlayer(true);
                }
            };
            LogUtil.v(TAG, "create holder callback");
        }
        // 绑定surface
        prepareSuface(surface);
    }

    /**
     * 将传入的裸数据放入解码队列
     *
     * @param array 编码后的视频数据
     */
    public void inqueueVideoData(byte[] array) {
        // Null data, and data arriving before the thread starts or after a stop, are dropped
        // silently.
        if (array == null || !isWorking || mDataList == null) {
            return;
        }
        DataChunk mData = new DataChunk(array, array.length);
        LogUtil.e(TAG, "inqueue H264 data");
        try {
            // If the thread is interrupted here, the chunk is lost and only a stack trace is
            // printed.
            mDataList.put(mData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full teardown: stop the thread and codec, then clear the queue and detach from the surface.
     */
    public void release() {
        stopPlayer(true);
        releasePlayer();
    }

    //获取视频高度
    public int getVideoHeight() {
        return this.decodeVideoHeight;
    }

    //获取视频宽度
    public int getVideoWidth() {
        return this.decodeVideoWidth;
    }

    public interface DecoderCheckCallback {
        /**
         * 解码器配置并启动成功
         */
        void onSuccess();

        /**
         * 解码器创建或配置失败
         */
        void onError(Exception e);

    }

    public void setStateCallback(DecodeVideoWorker.StateCallback stateCallback) {
        this.mStateCallback = stateCallback;
    }
}
