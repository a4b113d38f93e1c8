/*
 * Decodes H.264 frames handed in by other threads on its own thread, using an Android MediaCodec
 * decoder that renders to the given Surface. Callers queue encoded byte arrays with addYuvData,
 * and run takes them one at a time and passes each to decode2H264. Each decode is followed by a 1
 * ms sleep before the next frame is taken. prepareDecoder has to be called before the thread
 * starts so the codec and its input buffers exist. stopWork clears the working flag and interrupts
 * the thread, and run then releases the codec.
 */
package brirorio.helpermax.util;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

public class AvcDecoder extends Thread {

    private final String TAG = "AvcDecoder";

    private Surface mSurface;

    private String MIME_TYPE = "video/avc"; // H.264 Advanced Video

    private MediaCodec deMediaCodec;

    /**
     * Volatile because stopWork writes it from another thread while the run loop reads it.
     */
    private volatile boolean mIsWorking = false;

    /**
     * Only the decoding thread touches this flag; it alternates a decode step with a 1 ms sleep.
     */
    private boolean isDataDecoded = false;

    ByteBuffer[] inputBuffers = null;

    private LinkedBlockingDeque<DecodeData> decodeQueue = new LinkedBlockingDeque<>();

    public static class DecodeData {

        byte[] data;

        long timeStamp;
    }

    public AvcDecoder(Surface surface) {

        this.mSurface = surface;
    }

    @SuppressLint("NewApi")
    public void prepareDecoder() {
        if (deMediaCodec == null) {
            try {
                deMediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 720);
            deMediaCodec.configure(mediaFormat, mSurface, null, 0);
            deMediaCodec.start();
            // Holds the codec's input buffers, looked up by the index that dequeueInputBuffer
            // returns.
            inputBuffers = deMediaCodec.getInputBuffers();
        }
    }

    public void releaseDecoder() {

        if (deMediaCodec != null) {
            deMediaCodec.stop();
            deMediaCodec.release();
            deMediaCodec = null;
        }

    }

    public void stopWork() {
        mIsWorking = false;
        // The interrupt wakes a take() that is blocked on an empty queue. The exception is caught
        // in run, and the loop then sees the cleared flag and exits.
        interrupt();
    }

    public void addYuvData(byte[] originData, long timeStamp) {
        DecodeData decodeData = new DecodeData();
        decodeData.data = originData;

        decodeData.timeStamp = timeStamp;

        try {
            decodeQueue.add(decodeData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();
        mIsWorking = true;
        while (mIsWorking) {
            try {
                if (isDataDecoded) {
                    Thread.sleep(1);
                    isDataDecoded = false;
                } else {
                    // Blocks until a frame is queued.
                    DecodeData curDecodeData = decodeQueue.take();
                    if (!decode2H264(curDecodeData)) {
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        releaseDecoder();
    }

    @SuppressLint("NewApi")
    private boolean decode2H264(DecodeData curDecodeData) {
        // A timeout of -1 waits with no limit for a free input buffer.
        int inputBufferIndex = deMediaCodec.dequeueInputBuffer(-1);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Once stopped, an empty end-of-stream buffer is queued instead of the frame data.
        if (!mIsWorking) {
            deMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {

            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(curDecodeData.data, 0, curDecodeData.data.length);
                deMediaCodec.queueInputBuffer(inputBufferIndex, 0, curDecodeData.data.length,
                        curDecodeData.timeStamp, 0);
            } else {
                LogUtil.e(TAG, "inputBufferIndex <0");
            }

            // A zero timeout only polls. The loop drains every output that is ready and stops on
            // the first negative status code.
            int outputBufferIndex = deMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            while (outputBufferIndex >= 0) {
                // A buffer is rendered to the surface only when it holds bytes.
                deMediaCodec.releaseOutputBuffer(outputBufferIndex, bufferInfo.size != 0);
                outputBufferIndex = deMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
            isDataDecoded = true;
        }
        // Returns false only when the dequeued output carries the end-of-stream flag while the
        // working flag is cleared; false breaks the run loop.
        return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 || mIsWorking;
    }

}
