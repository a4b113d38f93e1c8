package brirorio.helpermax.util.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import brirorio.AppComm;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.worker.IMediaWorker;
import brirorio.wvp.core.G711;

/**
 * Microphone thread: reads 60 ms of PCM at a time from AudioRecord, encodes it in the audio
 * compress mode and hands each packet to the media worker while recording is switched on.
 * Modes: 3 G.711 A-law; 13 AMR 4.75 kbit/s; 20 and 34 AMR 12.2 kbit/s; any other mode sends
 * 16-bit little-endian PCM (there is no Speex encoder in this build, so 21 and 23 send PCM too).
 */
public class WvpAudioRecoder extends Thread {
    private static final String TAG = "WvpAudioRecoder";
    /** 每帧 20ms 的采样数（8kHz） */
    private static final int FRAME_SAMPLES = 160;
    private static final int FRAMES_PER_PACKET = 3;

    private final IMediaWorker mediaWorker;
    /** 同一通话的播放器；录音会话号经 AppComm.audioSessionId 供之后创建的播放器共用 */
    private final WvpAudioPlayer audioPlayer;
    private AudioRecord audioRecord;
    private int compressMode = 3;
    private volatile boolean isRecording;
    private volatile boolean isRunning;
    private boolean amrUnavailable;

    public WvpAudioRecoder(IMediaWorker mediaWorker, WvpAudioPlayer audioPlayer) {
        super("WvpAudioRecoder");
        this.mediaWorker = mediaWorker;
        this.audioPlayer = audioPlayer;
    }

    /**
     * @param channelConfig an AudioFormat.CHANNEL_IN_* value
     * @param audioFormat   an AudioFormat.ENCODING_* value
     */
    public void Init(int sampleRate, int channelConfig, int audioFormat) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        int packetBytes = FRAME_SAMPLES * FRAMES_PER_PACKET * 2;
        int bufferSize = Math.max(minBufferSize, packetBytes * 2);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
                    channelConfig, audioFormat, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                LogUtil.e(TAG, "AudioRecord not initialized");
                audioRecord.release();
                audioRecord = null;
                return;
            }
            AppComm.audioSessionId = audioRecord.getAudioSessionId();
        } catch (IllegalArgumentException | SecurityException e) {
            LogUtil.e(TAG, "cannot create AudioRecord: " + e.getMessage());
            audioRecord = null;
        }
    }

    public void setAudioCompressMode(int mode) {
        compressMode = mode;
    }

    /** 是否把采集的声音发给对方；关闭时仍读取麦克风但丢弃数据 */
    public void setRecordingState(boolean recording) {
        isRecording = recording;
    }

    @Override
    public synchronized void start() {
        isRunning = true;
        super.start();
    }

    public void stopMe() {
        isRunning = false;
        interrupt();
    }

    @Override
    public void run() {
        AudioRecord record = audioRecord;
        if (record == null) {
            LogUtil.e(TAG, "no AudioRecord, recorder thread ends");
            return;
        }
        short[] pcm = new short[FRAME_SAMPLES * FRAMES_PER_PACKET];
        try {
            record.startRecording();
            while (isRunning) {
                int read = 0;
                while (isRunning && read < pcm.length) {
                    int n = record.read(pcm, read, pcm.length - read);
                    if (n < 0) {
                        LogUtil.e(TAG, "AudioRecord.read error " + n);
                        return;
                    }
                    read += n;
                }
                if (!isRunning) {
                    break;
                }
                if (isRecording && mediaWorker != null) {
                    byte[] packet = encode(pcm);
                    if (packet != null && packet.length > 0) {
                        mediaWorker.inQueueAudioData(packet);
                    }
                }
            }
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "recording failed: " + e.getMessage());
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            audioRecord = null;
        }
    }

    private byte[] encode(short[] pcm) {
        switch (compressMode) {
            case 3: {
                byte[] alaw = new byte[pcm.length];
                G711.linear2alaw(pcm, alaw, pcm.length);
                return alaw;
            }
            case 13:
                return encodeAmr(pcm, AmrCodec.MR475);
            case 20:
            case 34:
                return encodeAmr(pcm, AmrCodec.MR122);
            default: {
                byte[] bytes = new byte[pcm.length * 2];
                for (int i = 0; i < pcm.length; i++) {
                    bytes[2 * i] = (byte) pcm[i];
                    bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                return bytes;
            }
        }
    }

    /** AMR frames of 20 ms back to back; null when the AMR library is missing. */
    private byte[] encodeAmr(short[] pcm, int mode) {
        if (amrUnavailable) {
            return null;
        }
        byte[] out = new byte[64 * FRAMES_PER_PACKET];
        short[] frame = new short[FRAME_SAMPLES];
        int pos = 0;
        try {
            for (int i = 0; i < FRAMES_PER_PACKET; i++) {
                System.arraycopy(pcm, i * FRAME_SAMPLES, frame, 0, FRAME_SAMPLES);
                int len = AmrCodec.getInstance().AmrEncode(mode, frame, FRAME_SAMPLES, pos, out);
                if (len > 0) {
                    pos += len;
                }
            }
        } catch (LinkageError e) {
            LogUtil.e(TAG, "AMR codec unavailable: " + e);
            amrUnavailable = true;
            return null;
        }
        byte[] packet = new byte[pos];
        System.arraycopy(out, 0, packet, 0, pos);
        return packet;
    }
}
