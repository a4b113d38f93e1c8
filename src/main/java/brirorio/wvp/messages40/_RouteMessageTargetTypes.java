package brirorio.wvp.messages40;

/**
 * 路由消息目标类型。当用户把从其它用户接收来的文件再转发给会议中的其它用户或第三方用户、第三方组时，
 * 使用 MultiUsers 类型;当自身发出的文件分享给多个用户时，使用 MultiUserGroups 类型; 当分文件到会议中时，使用 MeetingMessage 类型; 当分享到第三方群组时，使用 SingleUserGroup 类型;
 * 当直接发送到单个用户时使用 SingleUser 类型。
 */
public class _RouteMessageTargetTypes
{
    /**
     * 无
     */
    public static final int None = 0;
    /**
     * 单个用户
     */
    public static final int SingleUser = 1;
    /**
     * 多个用户
     */
    public static final int MultiUsers = 2;
    /**
     * 单个分组
     */
    public static final int SingleUserGroup = 3;
    /**
     * 多个分组
     */
    public static final int MultiUserGroups = 4;
    /**
     * 会议
     */
    public static final int MeetingMessage = 5;
    /**
     * 只向会议管理者
     */
    public static final int MeetingOwnerDevice = 6;
}
