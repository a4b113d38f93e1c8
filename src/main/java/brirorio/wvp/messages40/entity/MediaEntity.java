/*
 * Plain data holder with public fields for one media attachment: image presence, encode types,
 * size, device info and optional latitude and longitude.
 */
package brirorio.wvp.messages40.entity;

/**
 * 位置追踪的多媒体信息
 * 
 */

public class MediaEntity
{

    public boolean          isHasImage;

    public int              videoEncodeType;

    public int              audioEncodeType;

    public short            mediaWidth;

    public short            mediaHeight;

    /**
     * 是否附加位置信息
     */

    public boolean          isPositionData;

    public String           deviceInfo;

    public double latitude;

    public double longitude;

}
