package brirorio.wvp.messages40;

/**
 * 存储分类
 */
public class _StorageCategories
{
    /**
     * 无
     */
    public static final int None = 0;
    /**
     * 会议文件
     */
    public static final int MeetingStorage = 1;
    /**
     * 用户私人文件
     */
    public static final int UserPrivate = 2;
    /**
     * 用户公共文件夹
     */
    public static final int UserPublic = 3;
    /**
     * 用户公共组文件夹
     */
    public static final int GroupPublic = 5;
    /**
     * 用户私有组文件夹
     */
    public static final int GroupPrivate = 4;
    /**
     * 消息附件
     */
    public static final int MessageAttachment = 6;
    /**
     * 事件存储
     */
    public static final int EventStorage = 7;
    /**
     * 日志存储
     */
    public static final int Logs = 8;
    /**
     * 系统信息存储
     */
    public static final int System = 9;
    /**
     * 临时存储
     */
    public static final int Temp = 99;
}
