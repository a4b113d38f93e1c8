package brirorio.helpermax.entity;

/**
 * 媒体文件数据类
 */
public class MediaEntity {
    /** 媒体文件存储位置 */
    public String MediaStoreLocation;
    /** 媒体文件类型 */
    public int mediaType;
    /** 媒体文件创建时间 */
    public long mediaCreatTime;
    /** 媒体文件创建者ID */
    public String mediaCreatUserId;
    /** 媒体文件创建者用户名 */
    public String mediaCreatUserNm;
    /** 媒体ID */
    public String mediaId;
    /** 媒体阅览状态 */
    public int mediaReadState;
    /** 媒体缩略图存储位置 */
    public String MediaThumbnailStoreLocation;
    /** 媒体选择状态 */
    public boolean selectState;
}
