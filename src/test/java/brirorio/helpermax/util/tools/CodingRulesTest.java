package brirorio.helpermax.util.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import brirorio.wvp.core.G711;
import brirorio.wvp.messages40.MeetingEvent;
import brirorio.wvp.messages40.RouteMessageRequest;
import brirorio.wvp.messages40.UserLoginResponse;

/** The byte, hash, XML and G.711 rules the messages and the audio rest on. */
public class CodingRulesTest {

    @Test
    public void numbersAreLittleEndianAndHashesAreLowerCaseMd5() {
        assertArrayEquals(new byte[]{4, 3, 2, 1}, Util.intToByteArray32(0x01020304));
        assertArrayEquals(new byte[]{2, 1}, Util.intToByteArray16(0x0102));
        assertEquals(-2, Util.bytesToInt32(Util.intToByteArray32(-2), 0));
        assertEquals(10005, Util.bytesToInt16(Util.intToByteArray16(10005), 0));
        assertEquals(0xFFFF, Util.bytesToInt16(new byte[]{-1, -1}, 0));
        assertEquals(255, Util.bytesToInt(new byte[]{-1}, 0));
        assertEquals(-3, Util.byteArrayToShort(Util.shortToByteArray((short) -3)));
        assertEquals(1L << 40, Util.bytesToInt64(Util.longToByteArray(1L << 40), 0));
        assertArrayEquals(new byte[]{1, 0, 0, (byte) 0x80}, Util.shortArr2byteArr(new short[]{1, (short) 0x8000}, 2));

        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.getMd5(""));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Util.getMd5("123456"));
        assertArrayEquals(Util.getMd5("seed").getBytes(StandardCharsets.US_ASCII), Util.getEncryptKey("seed"));
        assertFalse(Util.getRandomMD5UUID().equals(Util.getRandomMD5UUID()));
    }

    @Test
    public void xmlCarriesEachFieldOnceAsAnAttributeAndReadsItByTheJavaType() {
        MeetingEvent event = new MeetingEvent();
        event.eventType = 2;
        event.meetingID = "m<1>&\"x\"";
        String xml = new String(event.toBytes(), StandardCharsets.UTF_8);
        assertTrue(xml, xml.startsWith("<ME "));
        assertEquals(xml.indexOf("ET=\""), xml.lastIndexOf("ET=\""));
        assertFalse("null fields are left out", xml.contains("SID="));
        MeetingEvent read = MeetingEvent.Create(event.toBytes());
        assertEquals(2, read.eventType);
        assertEquals(event.meetingID, read.meetingID);
        assertNull(read.sourceID);

        UserLoginResponse login = new UserLoginResponse();
        login.needResetPassword = true;
        login.lastLoginTime = new Date(1700000000000L);
        login.servicePort = 1011;
        UserLoginResponse back = UserLoginResponse.Create(login.toBytes());
        assertTrue(back.needResetPassword);
        assertEquals(1700000000000L, back.lastLoginTime.getTime());
        assertEquals(1011, back.servicePort);

        RouteMessageRequest empty = RouteMessageRequest.Create("<RM RMT=\"\" C=\"\"/>".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, empty.routeMessageType);
        assertEquals("", empty.content);
    }

    @Test
    public void g711ALawFollowsTheStandardAndKeepsTheSignal() {
        assertEquals((byte) 0xD5, G711.linear2alaw((short) 0));
        assertEquals((byte) 0x2A, G711.linear2alaw(Short.MIN_VALUE));
        assertEquals((byte) 0xAA, G711.linear2alaw(Short.MAX_VALUE));
        assertEquals(8, G711.alaw2linear((byte) 0xD5));
        assertEquals(-32256, G711.alaw2linear((byte) 0x2A));
        for (int sample = -32768; sample <= 32767; sample += 7) {
            short decoded = G711.alaw2linear(G711.linear2alaw((short) sample));
            assertTrue(sample + " -> " + decoded, Math.abs(decoded - sample) <= Math.max(16, Math.abs(sample) / 16));
            assertEquals(Integer.signum(sample) >= 0, decoded > 0);
        }
    }
}
