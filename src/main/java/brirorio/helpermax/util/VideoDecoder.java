/*
 * Decodes queued H.264 (AVC) data with MediaCodec onto a Surface, on its own thread. addData
 * queues a buffer and posts a message, and the first message handled starts the thread, so
 * decoding begins with the first data. Each pass of the run loop fills one free input buffer from
 * the queue, or sleeps 10 ms if the queue is empty. It then drains one output buffer, waiting
 * until its presentation time measured from loop start before rendering it. The loop ends on
 * interrupt or an end-of-stream flag, after which the codec is stopped and released.
 */
package brirorio.helpermax.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class VideoDecoder extends Thread {
    private static final String TAG = "VideoDecodeThread";
    private boolean isRunning;
    private Surface surface;
    private MediaCodec mediaCodec;
    /**
     * ArrayBlockingQueue.add throws IllegalStateException once 10000 buffers are waiting.
     */
    private BlockingQueue<byte[]> mVideoDataQueue = new ArrayBlockingQueue<>(10000);
    String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;

    public VideoDecoder(Surface surface) {
        this.surface = surface;
    }
    public boolean getIsRunning(){
        return isRunning;
    }


    /**
     * Every call posts a message, but only the first one handled starts the thread.
     */
    public void addData(byte[] data){
        mVideoDataQueue.add(data);
        handler.sendEmptyMessage(0);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     */
    private Handler handler = new Handler(){
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!isRunning){
                // Starts this thread, so decoding loops on a separate thread rather than on the
                // handler's thread.
                isRunning = true;
                start();
            }
        }
    };


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void run(){
        isRunning = true;
        // The format is fixed at 1280x720, whatever the stream carries.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, 1280 , 720);
            try {
                mediaCodec = MediaCodec.createDecoderByType(mimeType); // 根据mimeType创建解码器
            } catch (IOException e) {
                e.printStackTrace();
            }
        mediaCodec.configure(mediaFormat, surface, null, 0); // 配置参数surface
        // 判断如果解码器是空
        if (mediaCodec == null){
            LogUtil.e(TAG , "Can't find video info!");
            return;
        }
        mediaCodec.start(); // 开始
        // Buffer arrays from the older MediaCodec API, indexed by the numbers the dequeue calls
        // return.
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long startMs = System.currentTimeMillis();
        while (!Thread.interrupted()){
            // 取出队列中的数据送入解码器的输入缓存
            int index = mediaCodec.dequeueInputBuffer(0);
            if (index >= 0){
                ByteBuffer inputBuffer = inputBuffers[index]; // 在索引处找到输入缓存
                try {
                    if (!mVideoDataQueue.isEmpty()){
                        byte[] buffer = mVideoDataQueue.take();
                        inputBuffer.put(buffer);
                        // Every input carries the same presentation time 0x42 µs and no flags.
                        // That is under 1 ms, so the wait before rendering outputs with that time
                        // ends at once.
                        mediaCodec.queueInputBuffer(index, 0, buffer.length, 0x42, 0);
                    }else {
                        sleep(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 进行绘制
            int outindex = mediaCodec.dequeueOutputBuffer(info , 0); // 获取解码后的数据
            // Negative values are the MediaCodec status codes handled below, and any other value
            // indexes outputBuffers.
            switch (outindex){
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED :
                    Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    // After a buffers-changed code, old indices no longer match the cached array,
                    // so it is fetched again.
                    outputBuffers = mediaCodec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED :
                    Log.d(TAG, "New format " + mediaCodec.getOutputFormat());
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Log.d(TAG, "dequeueOutputBuffer timed out!");
                    break;
                default:
                    ByteBuffer buffer = outputBuffers[outindex];
                    // 将获得的数据进行显示
                    Log.v(TAG, "We can't use this buffer but render it due to the API limit, " + buffer);
                    // Holds the frame until wall-clock time since loop start reaches its
                    // presentation time. An interrupt ends the wait, and the frame is still
                    // rendered.
                    while (info.presentationTimeUs / 1000 > System.currentTimeMillis() - startMs){
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // Passing true renders the buffer to the surface and returns it to the codec.
                    mediaCodec.releaseOutputBuffer(outindex, true);
                    break;
            }
            // info changes only when an output buffer is dequeued, so this flag reflects the last
            // buffer drained.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                break;
            }
        }
        // 释放
        mediaCodec.stop();
        mediaCodec.release();
    }
}
