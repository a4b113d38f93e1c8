/*
 * Login reply with message type 1016, one above the 1015 of UserLoginRequest, and built from a raw
 * body by Create through WvpXmlMessage.fromBytes. getUserConfigMap unpacks the userConfig string
 * into integer key and value pairs.
 */
package brirorio.wvp.messages40;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "ULR")
public class UserLoginResponse extends WvpXmlMessage {
    public UserLoginResponse() { super(1016); }

    @Fields(name = "R", type = "int")
    public int resultCode;

    @Fields(name = "D", type = "String")
    public String description;

    @Fields(name = "DN", type = "String")
    public String displayName;

    @Fields(name = "UC", type = "String")
    public String userConfig;

    @Fields(name = "P", type = "String")
    public String permissions;

    @Fields(name = "LN", type = "String")
    public String loginName;

    @Fields(name = "S", type = "String")
    public String loginSession;

    @Fields(name = "NRP", type = "boolean")
    public boolean needResetPassword;

    @Fields(name = "LTS", type = "int")
    public int loginTimes;

    @Fields(name = "LLT", type = "Date")
    public Date lastLoginTime;

    @Fields(name = "SF", type = "String")
    public String serviceFunctions;

    @Fields(name = "SA", type = "String")
    public String serviceAddress;

    @Fields(name = "SP", type = "int")
    public int servicePort = 0;

    @Fields(name = "SV", type = "String")
    public String serverVersion;

    @Fields(name = "TI", type = "String")
    public String title;

    @Fields(name = "KS", type = "String")
    public String KeySeed;

    @Fields(name = "T", type = "String")
    public String tag;

    public static UserLoginResponse Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(UserLoginResponse.class, bodyBuffer);
    }

    /**
     * Splits userConfig on '|' into entries and each entry on ':', then parses the first two parts
     * as int key and value; for example "1:2|3:4" gives {1=2, 3=4}. A null or empty string gives
     * an empty map, and a later duplicate key overwrites the earlier value.
     */
    public Map<Integer, Integer> getUserConfigMap()
    {
        Map<Integer, Integer> userConfigMap = new HashMap<>();
        if(this.userConfig != null && this.userConfig.length() > 0)
        {
            String[] userconfigs = this.userConfig.split("\\|");
            for (String userconfigStr : userconfigs)
            {
                // An entry like "5" or "5:" yields one part, because split drops trailing empty
                // strings, so it is skipped. "1:2:3" keeps 1 and 2, and ":7" makes parseInt throw
                // NumberFormatException.
                String[] userconfig = userconfigStr.split(":");
                if (userconfig == null || userconfig.length <= 1)
                    continue;

                userConfigMap.put(Integer.parseInt(userconfig[0]), Integer.parseInt(userconfig[1]));
            }
        }
        return userConfigMap;
    }
}
