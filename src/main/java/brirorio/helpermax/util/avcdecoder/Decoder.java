package brirorio.helpermax.util.avcdecoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decode thread: feeds queued chunks to a started MediaCodec and renders its output to the
 * codec's surface. Reports the picture size for every rendered frame, and a time-out, after which
 * the thread ends, when fed input yields no picture for TIMEOUT_MS.
 */
public class Decoder extends Thread {
    private static final String TAG = "Decoder";
    private static final long TIMEOUT_MS = 5000;
    private static final long DEQUEUE_TIMEOUT_US = 10000;

    public interface DecodeStateCallback {
        void onTimeOut();

        void onSuccess(int h265Width, int h265Height);
    }

    private final MediaCodec codec;
    private final int frameRate;
    private final LinkedBlockingQueue<DataChunk> dataQueue;
    private final DecodeStateCallback callback;

    public Decoder(MediaCodec codec, int frameRate, LinkedBlockingQueue<DataChunk> dataQueue, DecodeStateCallback callback) {
        super("AvcDecoder");
        this.codec = codec;
        this.frameRate = frameRate > 0 ? frameRate : 30;
        this.dataQueue = dataQueue;
        this.callback = callback;
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long frameIndex = 0;
        long lastOutputTime = System.currentTimeMillis();
        boolean waitingForOutput = false;
        int width = 0;
        int height = 0;
        try {
            while (!isInterrupted()) {
                DataChunk chunk = dataQueue.poll(1000 / frameRate, TimeUnit.MILLISECONDS);
                if (chunk != null) {
                    int inputIndex = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                    if (inputIndex >= 0) {
                        ByteBuffer input = codec.getInputBuffer(inputIndex);
                        int length = Math.min(chunk.length, input.capacity());
                        input.clear();
                        input.put(chunk.data, 0, length);
                        long ptsUs = frameIndex++ * 1000000L / frameRate;
                        codec.queueInputBuffer(inputIndex, 0, length, ptsUs, 0);
                        if (!waitingForOutput) {
                            waitingForOutput = true;
                            lastOutputTime = System.currentTimeMillis();
                        }
                    } else {
                        Logger.e(TAG, "no input buffer, frame dropped");
                    }
                }

                int outputIndex = codec.dequeueOutputBuffer(info, chunk != null ? DEQUEUE_TIMEOUT_US : 0);
                while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat format = codec.getOutputFormat();
                        width = format.getInteger(MediaFormat.KEY_WIDTH);
                        height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    } else if (outputIndex >= 0) {
                        codec.releaseOutputBuffer(outputIndex, true);
                        waitingForOutput = false;
                        lastOutputTime = System.currentTimeMillis();
                        if (callback != null && width > 0) {
                            callback.onSuccess(width, height);
                        }
                    }
                    outputIndex = codec.dequeueOutputBuffer(info, 0);
                }

                if (waitingForOutput && System.currentTimeMillis() - lastOutputTime > TIMEOUT_MS) {
                    Logger.e(TAG, "decoder gave no picture for " + TIMEOUT_MS + " ms");
                    if (callback != null) {
                        callback.onTimeOut();
                    }
                    return;
                }
            }
        } catch (InterruptedException e) {
            // stopPlayer interrupts this thread to end it.
        } catch (IllegalStateException e) {
            // The codec was stopped or released under us.
            Logger.e(TAG, "decoder stopped: " + e.getMessage());
        }
    }
}
