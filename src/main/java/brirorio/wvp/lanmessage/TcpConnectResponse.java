package brirorio.wvp.lanmessage;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;
import brirorio.wvp.messages40.WvpXmlMessage;

/**
 * 设备对TCP连接请求的回应，R=1 接受
 */
@Description(method = "TCS")
public class TcpConnectResponse extends WvpXmlMessage {

    @Fields(name = "R", type = "int")
    public int resultCode;

    @Fields(name = "D", type = "String")
    public String reason;

    public TcpConnectResponse() {
        super(10004);
    }

    public static TcpConnectResponse Create(byte[] buffer) {
        return WvpXmlMessage.fromBytes(TcpConnectResponse.class, buffer);
    }
}
