/*
 * Holds one geographic fix as a WvpXmlMessage, each value with a @Fields wire name. Longitude,
 * latitude and elevation are doubles, coordinate mode and source are ints, and the fix also
 * carries a long timestamp and the sender's ID.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 地理位置数据
 */
@Description(method = "LD")
public class LocationData extends WvpXmlMessage{

    /**经度*/
    @Fields(name = "LON" ,type = "double")
    public double longitude;

    /**纬度*/
    @Fields(name = "LAT" ,type = "double")
    public  double latitude;

    /**高程*/
    @Fields(name = "E" ,type = "double")
    public  double elevation;

    /**坐标转换模式*/
    @Fields(name = "CM" ,type = "int")
    public  int coordinateMode;

    /**数据来源*/
    @Fields(name = "CS" ,type = "int")
    public  int coordinateSource;

    /**时间戳*/
    @Fields(name = "TS" ,type = "long")
    public  long timestamp;

    /**发送者id*/
    @Fields(name = "SID" ,type = "String")
    public String senderID;

    public LocationData(){
        super(202);
    }

    /**
     * Builds the object only through WvpXmlMessage.fromBytes, and no coordinate range is checked
     * here.
     */
    public static LocationData Create(byte[] buffer)
    {
        LocationData msg = WvpXmlMessage.fromBytes(LocationData.class, buffer);
        return msg;
    }
}
