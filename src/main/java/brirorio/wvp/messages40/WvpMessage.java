/*
 * Frames protocol messages for sending and rebuilds them from received bytes. A subclass supplies
 * only its body through toBytes. toFullMessageBytes then prefixes the fixed 12-byte header that
 * WvpMessageHead builds from the body length, the type given at construction and a session id, and
 * comboHeadBody joins the two arrays. On receipt, isWvpMessage checks that a buffer is exactly one
 * framed message, and splitHeadBody cuts it into header and body. fromBytes maps the header's type
 * code to the concrete class that parses the body. The code passed to a subclass constructor must
 * match the case fromBytes uses for that class, or a sent message comes back as another type or as
 * null.
 */
package brirorio.wvp.messages40;

import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.util.tools.annotation.BasicType;
import brirorio.wvp.lanmessage.DeviceBroadcastRequest;
import brirorio.wvp.lanmessage.DeviceBroadcastResponse;
import brirorio.wvp.lanmessage.DeviceStateChangeMsg;
import brirorio.wvp.lanmessage.TcpConnectRequest;
import brirorio.wvp.lanmessage.TcpConnectResponse;

/**
 * Subclasses implement toBytes for the body, and they need a case in fromBytes to be decoded on
 * receipt.
 */
public abstract class WvpMessage extends BasicType {
    private static final String TAG = "WvpMessage";

    /**
     * Sized by toFullMessageBytes to the full framed length, 12 header bytes plus the body; the
     * framed bytes themselves are returned in a separate array from comboHeadBody.
     */
    public byte[] message;

    /**
     * Holds the header array from the last comboHeadBody call; it is the same array WvpMessageHead
     * keeps internally, as returned by getMsgHead, not a copy.
     */
    private byte[] messageHeader;
    /**
     * Type code written into header bytes 6–7 of every frame this object builds; fromBytes
     * dispatches on the same code, e.g. 12 to HeartbeatRequest and 13 to HeartbeatResponse.
     */
    public int messageType = 0;
    private int _headSession = 0;

    public WvpMessage(int messageTye) {
        this.messageType = messageTye;
    }

    /**
     * Must return only the body, without the header; its length becomes the header's body-length
     * field, so the array must be exactly the bytes to send.
     */
    public abstract byte[] toBytes();

    /**
     * Frames the body with session id 0. Example: a 20-byte body yields a 32-byte array, with the
     * header at 0–11 and the body at 12–31. toBytes runs on every call, so each result reflects
     * the object's current fields.
     */
    public byte[] toFullMessageBytes() {
        byte[] msgBody = this.toBytes();
        message = new byte[msgBody.length + WvpMessageHead.WVP_MSG_HEAD_LENGTH];
        WvpMessageHead head = new WvpMessageHead(msgBody.length, this.messageType, 0);
        byte[] buff = this.comboHeadBody(head, msgBody);
        return buff;
    }

    /**
     * Same framing as the overload above, but the caller's session id goes into header bytes 2–5;
     * a sessionId of 0 gives the same bytes as the no-argument overload.
     */
    public byte[] toFullMessageBytes(int sessionId) {
        byte[] msgBody = this.toBytes();
        message = new byte[msgBody.length + WvpMessageHead.WVP_MSG_HEAD_LENGTH];
        WvpMessageHead head = new WvpMessageHead(msgBody.length, this.messageType, sessionId);
        byte[] buff = this.comboHeadBody(head, msgBody);
        return buff;
    }

    /**
     * Copies the 12 header bytes to the start of a new array and the body straight after them, and
     * also records the header array in messageHeader. Every WvpMessageHead constructor leaves at
     * least 12 header bytes, so the first copy cannot fall short.
     */
    public byte[] comboHeadBody(WvpMessageHead head, byte[] bodyBuffer) {
        byte[] result = new byte[WvpMessageHead.WVP_MSG_HEAD_LENGTH + bodyBuffer.length];
        this.messageHeader = head.getMsgHead();
        System.arraycopy(this.messageHeader, 0,
                result, 0, WvpMessageHead.WVP_MSG_HEAD_LENGTH);
        System.arraycopy(
                bodyBuffer,
                0,
                result,
                WvpMessageHead.WVP_MSG_HEAD_LENGTH, bodyBuffer.length);
        return result;
    }

    /**
     * Returns a list of two new arrays, header then body. The body length comes from bytes 8–11
     * and the marker bytes are not checked; isWvpMessage performs that check. The buffer must hold
     * at least 12 plus that length, or System.arraycopy throws IndexOutOfBoundsException. A
     * negative length field throws NegativeArraySizeException, and bytes past the body are
     * ignored.
     */
    public static List<byte[]> splitHeadBody(byte[] fullMessageBuffer) {
        List<byte[]> splitedList = new ArrayList<byte[]>();
        int bodyLength = WvpMessageHead.getMessageBodyLength(fullMessageBuffer);
        byte[] headBuffer = new byte[WvpMessageHead.WVP_MSG_HEAD_LENGTH];
        byte[] bodyBuffer = new byte[bodyLength];
        System.arraycopy(fullMessageBuffer, 0, headBuffer, 0,
                headBuffer.length);
        System.arraycopy(fullMessageBuffer, WvpMessageHead.WVP_MSG_BODY_OFFSET, bodyBuffer, 0, bodyBuffer.length);

        splitedList.add(headBuffer);
        splitedList.add(bodyBuffer);
        return splitedList;
    }

    /**
     * True only when the first two bytes match the marker and the buffer length equals 12 plus the
     * declared body length. The && short-circuits, so a null or shorter-than-12 buffer is rejected
     * before the length field is read. Example: a header declaring 20 body bytes passes for a
     * 32-byte buffer and fails for 31 or 33, so two messages joined in one buffer are rejected.
     */
    public static boolean isWvpMessage(byte[] msgBuffer) {
        return WvpMessageHead.checkMessageHead(msgBuffer)
                && WvpMessageHead.getMessageBodyLength(msgBuffer)
                + WvpMessageHead.WVP_MSG_HEAD_LENGTH == msgBuffer.length;
    }

    // 按消息类型解析消息体，未知类型返回null
    public static WvpMessage fromBytes(int msgType, byte[] bodyBuffer) {
        // Stays null for any code without a case, since default only breaks.
        WvpMessage result = null;
        // Most types are parsed by their static Create factory. Cases 14, 21, 1/26 and 217 instead
        // construct an empty object and fill it with loadByBytes.
        switch (msgType) {
            case 12: {
                result = HeartbeatRequest.Create(bodyBuffer);
            }
            break;
            case 13:
                result = HeartbeatResponse.Create(bodyBuffer);
                break;
            case 15:
                result = UserInfoMessage.Create(bodyBuffer);
                break;
            case 11:
                result = EventMessage.Create(bodyBuffer);
                break;
            case 17:
                result = MeetingEvent.Create(bodyBuffer);
                break;
            case 14: {
                EncryptionMessage msg = new EncryptionMessage();
                msg.loadByBytes(bodyBuffer);
                result = msg;
            }
            break;
            case 16:
                result = UserGroupInfoMessage.Create(bodyBuffer);
                break;
            // From 1003 upward, a request code is odd and its response is the next even code, e.g.
            // 1067 GetUserListRequest and 1068 GetUserListResponse; the heartbeat pair 12/13 runs
            // the other way. Cases are not in numeric order, so search the whole switch before
            // adding a code; a duplicate case label does not compile.
            case 1067:
                result = GetUserListRequest.Create(bodyBuffer);
                break;
            case 1068:
                result = GetUserListResponse.Create(bodyBuffer);
                break;
            case 1069:
                result = GetUserGroupListRequest.Create(bodyBuffer);
                break;
            case 1070:
                result = GetUserGroupListResponse.Create(bodyBuffer);
                break;
            case 1071:
                result = MeetingStartRequest.Create(bodyBuffer);
                break;
            case 1072:
                result = MeetingStartResponse.Create(bodyBuffer);
                break;
            case 1073:
                result = MeetingEndRequest.Create(bodyBuffer);
                break;
            case 1074:
                result = MeetingEndResponse.Create(bodyBuffer);
                break;
            case 1037:
                result = MeetingJoinRequest.Create(bodyBuffer);
                break;
            case 1038:
                result = MeetingJoinResponse.Create(bodyBuffer);
                break;
            case 1039:
                result = MeetingLeaveRequest.Create(bodyBuffer);
                break;
            case 1040:
                result = MeetingLeaveResponse.Create(bodyBuffer);
                break;
            case 1075:
                result = MeetingInviteRequest.Create(bodyBuffer);
                break;
            case 1076:
                result = MeetingInviteResponse.Create(bodyBuffer);
                break;
            case 1077:
                result = GetMeetingInfoRequest.Create(bodyBuffer);
                break;
            case 1078:
                result = GetMeetingInfoResponse.Create(bodyBuffer);
                break;

            case 7:
                result = Bye.Create(bodyBuffer);
                break;
            case 220:
                result = MarkerRectangleMessage.Create(bodyBuffer);
                break;
            case 1015:
                result = UserLoginRequest.Create(bodyBuffer);
                break;
            case 1016:
                result = UserLoginResponse.Create(bodyBuffer);
                break;
            case 1023:
                result = UserLogoutRequest.Create(bodyBuffer);
                break;
            case 1024:
                result = UserLogoutResponse.Create(bodyBuffer);
                break;
            case 1013:
                result = CallStartRequest.Create(bodyBuffer);
                break;
            case 1014:
                result = CallStartResponse.Create(bodyBuffer);
                break;
            case 1017:
                result = CallEndRequest.Create(bodyBuffer);
                break;
            case 1018:
                result = CallEndResponse.Create(bodyBuffer);
                break;
            case 1053:
                result = DeviceActiveRequest.Create(bodyBuffer);
                break;
            case 1054:
                result = DeviceActiveResponse.Create(bodyBuffer);
                break;
            case 1051:
                result = P2PRequest.Create(bodyBuffer);
                break;
            case 1052:
                result = P2PResponse.Create(bodyBuffer);
                break;
            case 1041:
                result = RouteMessageRequest.Create(bodyBuffer);
                break;
            case 1042:
                result = RouteMessageResponse.Create(bodyBuffer);
                break;
            case 218:
                result = ObdDataReport.Create(bodyBuffer);
                break;
            case 1003:
                result = ChannelConnectRequest.Create(bodyBuffer);
                break;
            case 1004:
                result = ChannelConnectResponse.Create(bodyBuffer);
                break;
            case 1005:
                result = ChannelDisconnectRequest.Create(bodyBuffer);
                break;
            case 1006:
                result = ChannelDisconnectResponse.Create(bodyBuffer);
                break;
            case 1111:
                result = SetFavoritesRequest.Create(bodyBuffer);
                break;
            case 1112:
                result = SetFavoritesResponse.Create(bodyBuffer);
                break;
            case 1113:
                result = NetworkTestBeginRequest.Create(bodyBuffer);
                break;
            case 1114:
                result = NetworkTestBeginResponse.Create(bodyBuffer);
                break;
            case 1115:
                result = NetworkTestEndRequest.Create(bodyBuffer);
                break;
            case 1116:
                result = NetworkTestEndResponse.Create(bodyBuffer);
                break;

            case 214:
                result = StreamBlock.Create(bodyBuffer);
                break;

            case 1047:
                result = LoginSessionUpdateRequest.Create(bodyBuffer);
                break;
            case 1048:
                result = LoginSessionUpdateResponse.Create(bodyBuffer);
                break;
            case 1043:
                result = SetMediaStreamStartRequest.Create(bodyBuffer);
                break;
            case 1044:
                result = SetMediaStreamStartResponse.Create(bodyBuffer);
                break;
            case 1045:
                result = SetMediaStreamEndRequest.Create(bodyBuffer);
                break;
            case 1046:
                result = SetMediaStreamEndResponse.Create(bodyBuffer);
                break;
            case 1059:
                result = GetMediaStreamStartRequest.Create(bodyBuffer);
                break;
            case 1060:
                result = GetMediaStreamStartResponse.Create(bodyBuffer);
                break;
            case 1061:
                result = GetMediaStreamEndRequest.Create(bodyBuffer);
                break;
            case 1062:
                result = GetMediaStreamEndResponse.Create(bodyBuffer);
                break;
            case 4:
                result = DeviceStateReport.Create(bodyBuffer);
                break;
            case 202:
                result = LocationData.Create(bodyBuffer);
                break;
            // Codes 1 and 26 share this block, so both decode as MediaSample.
            case 1:
            case 26: {
                MediaSample mediaSample = new MediaSample();
                mediaSample.loadByBytes(bodyBuffer);
                result = mediaSample;
            }
            break;
            // Codes 10001–10005 map to classes imported from the lanmessage package rather than
            // this one.
            case 10001:
                result = DeviceBroadcastRequest.Create(bodyBuffer);
                break;
            case 10002:
                result = DeviceBroadcastResponse.Create(bodyBuffer);
                break;
            case 10003:
                result = TcpConnectRequest.Create(bodyBuffer);
                break;
            case 10004:
                result = TcpConnectResponse.Create(bodyBuffer);
                break;
            case 10005:
                result = DeviceStateChangeMsg.Create(bodyBuffer);
                break;
            case 21: {
                NackPackage nackPackage = new NackPackage();
                nackPackage.loadByBytes(bodyBuffer);
                result = nackPackage;
            }
            break;
            case 1081:
                result = UserPasswordUpdateRequest.Create(bodyBuffer);
                break;
            case 1082:
                result = UserPasswordUpdateResponse.Create(bodyBuffer);
                break;
            case 1083:
                result = FileUploadRequest.Create(bodyBuffer);
                break;
            case 1084:
                result = FileUploadResponse.Create(bodyBuffer);
                break;
            case 1085:
                result = FileDownloadRequest.Create(bodyBuffer);
                break;
            case 1086:
                result = FileDownloadResponse.Create(bodyBuffer);
                break;
            case 1101:
                result = TransferReportRequest.Create(bodyBuffer);
                break;
            case 1102:
                result = TransferReportResponse.Create(bodyBuffer);
                break;
            case 1079:
                result = StateListenRequest.Create(bodyBuffer);
                break;
            case 1080:
                result = StateListenResponse.Create(bodyBuffer);
                break;
            case 1095:
                result = StreamDownloadRequest.Create(bodyBuffer);
                break;
            case 1096:
                result = StreamDownloadResponse.Create(bodyBuffer);
                break;
            case 217:{
                MediaChannelPackage mPackage = new MediaChannelPackage();
                mPackage.loadByBytes(bodyBuffer);
                result = mPackage;
            }
            break;
            default:
                break;
        }
        return result;

    }

}
