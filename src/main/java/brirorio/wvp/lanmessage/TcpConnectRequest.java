package brirorio.wvp.lanmessage;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.wvp.messages40.WvpXmlMessage;

/**
 * 主机请求设备建立TCP连接
 */
@Description(method = "TCQ")
public class TcpConnectRequest extends WvpXmlMessage {
    public TcpConnectRequest() {
        super(10003);
    }

    public static TcpConnectRequest Create(byte[] buffer) {
        return WvpXmlMessage.fromBytes(TcpConnectRequest.class, buffer);
    }
}
