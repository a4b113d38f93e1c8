package brirorio.wvp.messages40;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.List;

import brirorio.Defines;
import brirorio.helpermax.util.AES256Encryption;
import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.util.tools.Util;

/** Frames written by the messages and read back as the channels read them. */
@RunWith(RobolectricTestRunner.class)
public class WvpMessageTest {

    private static WvpMessage read(byte[] frame) throws Exception {
        return WvpMessageHelper.ReadMessage(new DataInputStream(new ByteArrayInputStream(frame)));
    }

    /** Wraps a frame as WvpChannel does for encryption type 11 and unwraps it again. */
    private static WvpMessage throughEncryption(byte[] frame) throws Exception {
        AES256Encryption aes = new AES256Encryption(Defines.getDefaultKey());
        List<byte[]> parts = WvpMessage.splitHeadBody(frame);
        EncryptionMessage wrapped = new EncryptionMessage();
        wrapped.encryptionType = 11;
        wrapped.headBuffer = parts.get(0);
        wrapped.bodyBuffer = aes.encrypt(parts.get(1));

        EncryptionMessage received = (EncryptionMessage) read(wrapped.toFullMessageBytes());
        assertEquals(11, received.encryptionType);
        return WvpMessage.fromBytes(WvpMessageHead.getMessageType(received.headBuffer),
                aes.decrypt(received.bodyBuffer));
    }

    private static UserLoginRequest loginRequest() {
        UserLoginRequest request = new UserLoginRequest();
        request.userID = "ee11cbb19052e40b07aac0ca060c23ee";
        request.password = "e10adc3949ba59abbe56e057f20f883e";
        request.keySeed = "seed";
        request.deviceType = 2;
        request.loginMode = 1;
        request.latitude = 1234567890123L;
        request.deviceName = "测试设备";
        return request;
    }

    private static void assertLogin(WvpMessage message) {
        UserLoginRequest read = (UserLoginRequest) message;
        UserLoginRequest sent = loginRequest();
        assertEquals(1015, read.messageType);
        assertEquals(sent.userID, read.userID);
        assertEquals(sent.password, read.password);
        assertEquals(sent.keySeed, read.keySeed);
        assertEquals(sent.deviceType, read.deviceType);
        assertEquals(sent.loginMode, read.loginMode);
        assertEquals(sent.latitude, read.latitude);
        assertEquals(sent.deviceName, read.deviceName);
    }

    private static MediaChannelPackage videoPackage() {
        MediaPackageVideo video = new MediaPackageVideo();
        video.encodeType = 1;
        video.index = 513;
        video.timestamp = 70000;
        video.sampleData = new byte[]{0, 0, 0, 1, 0x65, (byte) 0x88, 7};
        MediaChannelPackage mediaPackage = new MediaChannelPackage();
        mediaPackage.dataType = 1;
        mediaPackage.dataBuffer = video.ToBytes();
        return mediaPackage;
    }

    private static void assertVideo(WvpMessage message) {
        MediaChannelPackage read = (MediaChannelPackage) message;
        assertEquals(217, read.messageType);
        assertEquals(1, read.dataType);
        assertTrue(MediaPackageVideo.CheckPackage(read.dataBuffer));
        MediaPackageVideo video = MediaPackageVideo.ConvertToMediaPackageVideo(read.dataBuffer);
        assertEquals(1, video.encodeType);
        assertEquals(513, video.index);
        assertEquals(70000, video.timestamp);
        assertEquals(-1, video.streamIndex);
        assertArrayEquals(videoPackage().dataBuffer, read.dataBuffer);
    }

    @Test
    public void loginRequestAndMediaPackageReadBackInClearAndEncrypted() throws Exception {
        assertLogin(read(loginRequest().toFullMessageBytes()));
        assertVideo(read(videoPackage().toFullMessageBytes()));

        assertLogin(throughEncryption(loginRequest().toFullMessageBytes()));
        assertVideo(throughEncryption(videoPackage().toFullMessageBytes()));
    }

    @Test
    public void frameWithWrongMagicIsRefused() throws Exception {
        byte[] frame = loginRequest().toFullMessageBytes();
        frame[0] = 0x58;
        try {
            WvpMessageHelper.ConvertToWvpMessage(frame);
            fail("a frame without the W2 magic was read");
        } catch (ApplicationException expected) {
        }
        try {
            read(frame);
            fail("a frame without the W2 magic was read from the stream");
        } catch (IOException expected) {
        }
    }

    @Test
    public void headWithANegativeOrTooLongBodyLengthIsRefused() throws Exception {
        byte[] frame = loginRequest().toFullMessageBytes();
        System.arraycopy(Util.intToByteArray32(-5), 0, frame, 8, 4);
        try {
            read(frame);
            fail("a negative body length was read from the stream");
        } catch (IOException expected) {
        }
        try {
            WvpMessageHelper.ConvertToWvpMessage(frame);
            fail("a negative body length was read");
        } catch (ApplicationException expected) {
        }
        System.arraycopy(Util.intToByteArray32(frame.length), 0, frame, 8, 4);
        try {
            WvpMessageHelper.ConvertToWvpMessage(frame);
            fail("a body longer than the frame was read");
        } catch (ApplicationException expected) {
        }
        // a stream that ends inside the head has no body length
        try {
            WvpMessageHead.GetMessageBodyLength(new DataInputStream(new ByteArrayInputStream(new byte[10])), 0);
            fail("a body length was read past the end of the stream");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void meetingEventAndStreamEndResponseKeepEachAttribute() throws Exception {
        MeetingEvent event = new MeetingEvent();
        event.meetingID = "m1";
        event.eventType = 2;
        event.deviceType = 5;
        MeetingEvent readEvent = (MeetingEvent) read(event.toFullMessageBytes());
        assertEquals(2, readEvent.eventType);
        assertEquals(5, readEvent.deviceType);

        GetMediaStreamEndResponse end = new GetMediaStreamEndResponse();
        end.streamID = "9f86d081884c7d65";
        end.resultCode = 1;
        GetMediaStreamEndResponse readEnd = (GetMediaStreamEndResponse) read(end.toFullMessageBytes());
        assertEquals("9f86d081884c7d65", readEnd.streamID);
        assertEquals(1, readEnd.resultCode);
    }
}
