/*
 * Login request message, given message type 1015 by its constructor and built from a raw body by
 * Create through WvpXmlMessage.fromBytes. Each public field carries a @Fields annotation naming a
 * short tag and a type string, such as UID for the user ID and PWD for the password.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "UL")
public class UserLoginRequest extends WvpXmlMessage
{
    public UserLoginRequest() { super(1015); }

    @Fields(name = "UID", type = "String")
    public String userID;

    @Fields(name = "PWD", type = "String")
    public String password;

    /**
     * Here the LTS tag is a String, while UserLoginResponse uses the same tag name LTS for an int
     * loginTimes field.
     */
    @Fields(name = "LTS", type = "String")
    public String lts;

    @Fields(name = "DID", type = "String")
    public String deviceID;

    @Fields(name = "APPC", type = "int")
    public int appCode;

    @Fields(name = "APPV", type = "String")
    public String appVersion;

    @Fields(name = "OS", type = "String")
    public String operatingSystem;

    @Fields(name = "OST", type = "int")
    public int operatingSystemType;

    @Fields(name = "DN", type = "String")
    public String deviceName;

    @Fields(name = "DM", type = "String")
    public String deviceModel;

    @Fields(name = "DT", type = "int")
    public int deviceType;

    @Fields(name = "KS", type = "String")
    public String keySeed;

    @Fields(name = "LM", type = "int")
    public int loginMode;

    @Fields(name = "HID", type = "String")
    public String hardwareID;

    @Fields(name = "S", type = "String")
    public String loginSession;

    /**
     * LAT and LON are declared long in both the field and the annotation, while WvpFileHead keeps
     * its coordinates as doubles.
     */
    @Fields(name = "LAT", type = "long")
    public long latitude;

    @Fields(name = "LON", type = "long")
    public long longitude;

    @Fields(name = "ET", type = "int")
    public int encryptionType;

    @Fields(name = "APPN", type = "String")
    public String appName;

    @Fields(name = "TAG", type = "String")
    public String tag;

    public static UserLoginRequest Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(UserLoginRequest.class, bodyBuffer);
    }
}
