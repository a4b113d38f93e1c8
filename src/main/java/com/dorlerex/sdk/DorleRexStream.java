/*
 * Wraps one native audio stream, given as a pointer at construction, and gates each call with a
 * three-state machine: inited, started, free. Setup calls such as codec, real-time, jitter and
 * file input run only while inited. File control, mute, volume and payload writes run only while
 * started. start, stop and free run on the engine's shared executor and block until done. Outgoing
 * payloads pass through a reused direct buffer, and native code calls back into
 * nativeOnCaptureBuffer and nativeOnEvent to deliver captured data and events.
 */
package com.dorlerex.sdk;

import android.content.Context;
import android.media.AudioManager;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class DorleRexStream {
    /**
     * Capacity in bytes of both direct buffers; a single write or captured chunk longer than this
     * makes the ByteBuffer put or get throw.
     */
    private static final int BUFSIZE = 10240;

    private Context mContext;
    private QttStreamStatus streamStatus;
    private QttCaptureCallbak qttCaptureCallbak;
    private byte[] buffer;
    private Object userdata;

    /**
     * Registered with native code in setCaptureCb; captured chunks are read back out of it in
     * nativeOnCaptureBuffer.
     */
    private ByteBuffer outPayloadByteBuf = ByteBuffer.allocateDirect(BUFSIZE);
    private ByteBuffer inPayloadByteBuf = ByteBuffer.allocateDirect(BUFSIZE);
    private AudioManager mAudioManager;

    /**
     * Set by setAsFileInput and invoked from nativeOnEvent on event 2, with fileData as its user
     * data.
     */
    private QttEventCallback onFileEOF = null;
    private Object fileData = null;
    private int lastAudioMode;

    private QttEventCallback silenceDetectCb;
    private Object silenceUserdata;

    private long nativeStreamPtr;

    public DorleRexStream(Context context, long streamPtr) {
        // A pointer of -1 leaves every field unset, including streamStatus, so each state-guarded
        // method returns without acting and start returns -1.
        if (streamPtr == -1) {
            return;
        }

        mContext = context;
        nativeStreamPtr = streamPtr;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        streamStatus = QttStreamStatus.inited;
    }

    /**
     * Accepted only while inited, which is before start or after stop.
     */
    public void setCodecParams(String mime, int channel, int samplerate, int bitrate) {
        if (streamStatus != QttStreamStatus.inited) {
            return;
        }

        nativeSetCodecParams(nativeStreamPtr, mime, channel, samplerate, bitrate);
    }

    public void enableRealTime(boolean val) {
        if (streamStatus != QttStreamStatus.inited) {
            return;
        }
        nativeEnableRealTime(nativeStreamPtr, val);
    }

    public void enableJitter(boolean val) {
        if (streamStatus != QttStreamStatus.inited) {
            return;
        }
        nativeEnableJitter(nativeStreamPtr, val);
    }

    public void setAsFileInput(String wavFile, QttEventCallback onFileEOF, Object filedata) {
        if (streamStatus != QttStreamStatus.inited) {
            return;
        }
        nativeSetAsFileInput(nativeStreamPtr, wavFile);
        this.onFileEOF = onFileEOF;
        this.fileData = filedata;
    }

    /**
     * pauseFile, resumeFile and seekFile act only while started; resuming goes through
     * nativeStartFile.
     */
    public void pauseFile() {
        if (streamStatus != QttStreamStatus.started) {
            return;
        }
        nativePauseFile(nativeStreamPtr);
    }

    public void resumeFile() {
        if (streamStatus != QttStreamStatus.started) {
            return;
        }
        nativeStartFile(nativeStreamPtr);
    }

    public void seekFile(int absSecs) {
        if (streamStatus != QttStreamStatus.started) {
            return;
        }
        nativeSeekFile(nativeStreamPtr, absSecs);
    }

    /**
     * Not state-guarded; registers outPayloadByteBuf so native code writes captured chunks there
     * before calling nativeOnCaptureBuffer.
     */
    public void setCaptureCb(QttCaptureCallbak streamCaptureCB, Object userdata) {
        this.qttCaptureCallbak = streamCaptureCB;
        this.userdata = userdata;
        buffer = new byte[BUFSIZE];

        nativeSetPayloadCallback(nativeStreamPtr, outPayloadByteBuf);
    }

    public void setSilenceDetectCb(QttEventCallback eventCallback, Object userdata) {
        silenceDetectCb = eventCallback;
        silenceUserdata = userdata;
        nativeSetSilenceDetectCb(nativeStreamPtr);
    }

    /**
     * Returns -1 if the stream is not inited, if the wait is interrupted or if the task throws;
     * otherwise returns the native result, and only a result of 0 moves the stream to started.
     */
    public int start() {
        Future<Integer> future = DorleRexEngine.me().executorService.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                if (streamStatus != QttStreamStatus.inited) {
                    return -1;
                }

                int res = nativeStart(nativeStreamPtr);
                if (res == 0) {
                    streamStatus = QttStreamStatus.started;
                }
                return res;
            }
        });

        try {
            return future.get().intValue();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return -1;
    }

    
    public void mute(boolean isMute) {
        if (streamStatus != QttStreamStatus.started) {
            return;
        }
        nativeMute(nativeStreamPtr, isMute);
    }

    public void setOutputVolume(float vol){
        if (streamStatus != QttStreamStatus.started) {
            return;
        }
        nativeOutputSetVolume(nativeStreamPtr, vol);
    }

    /**
     * Blocks until the executor has run the task; from started it calls nativeStop and returns to
     * inited, so setup calls and start are accepted again; in other states it does nothing.
     */
    public void stop() {
        try {
            DorleRexEngine.me().executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (streamStatus == QttStreamStatus.started) {
                        nativeStop(nativeStreamPtr);
                        streamStatus = QttStreamStatus.inited;
                    }
                }
            }).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call frees the native stream and marks it free, after which every state-guarded
     * method is a no-op; later calls skip nativeFree.
     */
    public void free() {
        try {
            DorleRexEngine.me().executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (streamStatus != QttStreamStatus.free) {

                        nativeFree(nativeStreamPtr);
                        qttCaptureCallbak = null;
                        userdata = null;
                        streamStatus = QttStreamStatus.free;
                    }

                }
            }).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as writePayload: both forward with seq and ts of 0.
     */
    public void playBuffer(byte[] buffer, int offset, int length) {
        writePayloadWithTs(buffer, offset, length, 0, 0);
    }

    public void writePayload(byte[] buffer, int offset, int length) {
        writePayloadWithTs(buffer, offset, length, 0, 0);
    }

    /**
     * Copies length bytes from buffer at offset to position 0 of the shared direct buffer and
     * passes length separately. For example, offset 100 and length 320 place bytes 100 to 419 at
     * positions 0 to 319.
     */
    public void writePayloadWithTs(byte[] buffer, int offset, int length, int seq, final long ts) {
        if (streamStatus != QttStreamStatus.started) {
            return;
        }
        inPayloadByteBuf.clear();
        inPayloadByteBuf.position(0);
        inPayloadByteBuf.put(buffer, offset, length);
        nativePlayBuffer(nativeStreamPtr, inPayloadByteBuf, length, seq, ts);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // native methods
    ///////////////////////////////////////////////////////////////////////////////////////

    private native void nativeSetCodecParams(long nativePtr, String mime,
                                             int channel, int samplerate, int bitrate);

    private native void nativeEnableRealTime(long nativePtr, boolean enable);
    private native void nativeEnableJitter(long nativePtr, boolean enable);

    private native int nativeStart(long nativePtr);

    private native void nativePauseFile(long nativePtr);

    private native void nativeStartFile(long nativePtr);

    private native void nativeSeekFile(long nativePtr, int absSecs);

    private native void nativeInputSetVolume(long nativePtr, float vol);

    private native void nativeOutputSetVolume(long nativePtr, float vol);

    private native void nativeMute(long nativePtr, boolean isMute);

    private native void nativeSetAsFileInput(long nativePtr, String wavFile);

    private native void nativeSetPayloadCallback(long nativePtr, ByteBuffer buffer);

    private native void nativeSetSilenceDetectCb(long nativePtr);

    private native void nativePlayBuffer(long nativePtr, ByteBuffer buffer, int length,
                                         int seq, long ts);

    private native void nativeStop(long nativePtr);

    private native void nativeFree(long nativePtr);

    ///////////////////////////////////////////////////////////////////////////////////////
    // callback methods
    ///////////////////////////////////////////////////////////////////////////////////////

    private void nativeOnCaptureBuffer(int length, int seq, long ts) {
        // Copies exactly length bytes from position 0 into a new array so the callback may keep
        // it, then rewinds the buffer for the next chunk; with no callback the data stays unread.
        if (qttCaptureCallbak != null) {
            outPayloadByteBuf.position(0);
            byte[] tmp = new byte[length];
            outPayloadByteBuf.get(tmp, 0, length);
            qttCaptureCallbak.onCapture(tmp, length, seq, ts, userdata);
            outPayloadByteBuf.position(0);
            outPayloadByteBuf.clear();
        }
    }

    /**
     * Events 0 and 1 go to the silence-detect callback and event 2 to the file-EOF callback, each
     * with its own stored user data; other codes are dropped.
     */
    private void nativeOnEvent(int event) {
        if (event == 1 || event == 0) {
            if (silenceDetectCb != null) {
                silenceDetectCb.onEventNotify(event, silenceUserdata);
            }
        } else if (event == 2) {
            if (onFileEOF != null) {
                onFileEOF.onEventNotify(event, fileData);
            }
        }
    }
}
