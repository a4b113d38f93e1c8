/*
 * Declares the hooks through which the encoder reports a retry request, codec config data, encoded
 * frames and exceptions to its owner.
 */
package brirorio.helpermax.util.grafika;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface VideoEncoderCallback {
    void encodingFrameAgain();

    void writeConfig(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, MediaFormat mOutputFormat);

    void writeEncodedFrame(ByteBuffer encodedData, MediaCodec.BufferInfo mBufferInfo, MediaFormat mOutputFormat);

    void handleException(Exception e);
}
