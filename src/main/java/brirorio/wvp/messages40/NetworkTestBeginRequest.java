/*
 * Starts a network test with a protocol number, a tag and a parameter string; Create builds it
 * from a body through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "NTB")
public class NetworkTestBeginRequest extends WvpXmlMessage
{
    public NetworkTestBeginRequest()
    {
        super(0x000459);
    }
   
    @Fields(name = "NP", type = "int")
    public int networkProtocol;
    
    @Fields(name = "T", type = "String")
    public String tag;

    @Fields(name = "P", type = "String")
    public String param;

    
    /**
     * Returns whatever fromBytes yields for this class and body.
     */
    public static NetworkTestBeginRequest Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(NetworkTestBeginRequest.class, bodyBuffer);
    }
    
}
