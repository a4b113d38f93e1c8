package brirorio.wvp.core;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.encode.H264FixedRateControl;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import brirorio.helpermax.util.LogUtil;

/**
 * Software H.264 encoder (pure Java, jcodec) behind integer handles: camera frames in, Annex-B
 * access units out, with SPS and PPS in front of every key frame.
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    /** init 的输入格式：0 为 NV21（相机预览），其他值为 I420 */
    public static final int INPUT_NV21 = 0;

    private static final Map<Integer, Session> SESSIONS = new HashMap<>();
    private static int nextHandle = 1;

    private static class Session {
        final H264Encoder encoder;
        final Picture picture;
        final int width;
        final int height;
        final boolean nv21;
        ByteBuffer outBuffer;

        Session(H264Encoder encoder, Picture picture, int width, int height, boolean nv21) {
            this.encoder = encoder;
            this.picture = picture;
            this.width = width;
            this.height = height;
            this.nv21 = nv21;
        }
    }

    private VideoEncoder() {
    }

    /**
     * Creates an encoder for width x height frames at bitrateKbps and fps, with a key frame every
     * gop frames. Returns a handle greater than 0, or 0 when the arguments are unusable.
     */
    public static int init(int bitrateKbps, int fps, int gop, int width, int height, int inputFormat) {
        if (width <= 0 || height <= 0 || (width & 1) != 0 || (height & 1) != 0 || fps <= 0) {
            LogUtil.e(TAG, "bad encoder arguments " + width + "x" + height + "@" + fps);
            return 0;
        }
        int macroblocks = ((width + 15) / 16) * ((height + 15) / 16);
        int bitsPerMb = Math.max(64, (int) ((long) bitrateKbps * 1000 / fps / macroblocks));
        H264Encoder encoder = new H264Encoder(new H264FixedRateControl(bitsPerMb));
        encoder.setKeyInterval(Math.max(1, gop));
        Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
        Session session = new Session(encoder, picture, width, height, inputFormat == INPUT_NV21);
        session.outBuffer = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
        synchronized (SESSIONS) {
            int handle = nextHandle++;
            SESSIONS.put(handle, session);
            return handle;
        }
    }

    /**
     * Encodes one frame of len bytes from yuv into out (at most outSize bytes). Returns the number
     * of bytes written, 0 when the frame is too short, or -1 for an unknown handle or when the
     * result does not fit.
     */
    public static int encode(int handle, byte[] yuv, int len, byte[] out, int outSize) {
        Session session;
        synchronized (SESSIONS) {
            session = SESSIONS.get(handle);
        }
        if (session == null) {
            return -1;
        }
        synchronized (session) {
            int lumaSize = session.width * session.height;
            if (len < lumaSize * 3 / 2 || yuv.length < lumaSize * 3 / 2) {
                return 0;
            }
            fillPicture(session, yuv);
            session.outBuffer.clear();
            EncodedFrame frame;
            try {
                frame = session.encoder.encodeFrame(session.picture, session.outBuffer);
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "encode failed: " + e);
                return -1;
            }
            ByteBuffer data = frame.getData();
            int size = data.remaining();
            if (size > Math.min(outSize, out.length)) {
                LogUtil.e(TAG, "encoded frame of " + size + " bytes does not fit");
                return -1;
            }
            data.get(out, 0, size);
            return size;
        }
    }

    public static void destroy(int handle) {
        synchronized (SESSIONS) {
            SESSIONS.remove(handle);
        }
    }

    /** Copies the frame into the encoder's planes; jcodec keeps samples as value - 128. */
    private static void fillPicture(Session session, byte[] yuv) {
        int width = session.width;
        int height = session.height;
        int lumaSize = width * height;
        byte[] y = session.picture.getPlaneData(0);
        byte[] u = session.picture.getPlaneData(1);
        byte[] v = session.picture.getPlaneData(2);
        for (int i = 0; i < lumaSize; i++) {
            y[i] = (byte) ((yuv[i] & 0xff) - 128);
        }
        int chromaSize = lumaSize / 4;
        if (session.nv21) {
            // NV21: interleaved V, U after the luma plane.
            for (int i = 0; i < chromaSize; i++) {
                v[i] = (byte) ((yuv[lumaSize + 2 * i] & 0xff) - 128);
                u[i] = (byte) ((yuv[lumaSize + 2 * i + 1] & 0xff) - 128);
            }
        } else {
            for (int i = 0; i < chromaSize; i++) {
                u[i] = (byte) ((yuv[lumaSize + i] & 0xff) - 128);
                v[i] = (byte) ((yuv[lumaSize + chromaSize + i] & 0xff) - 128);
            }
        }
    }
}
