package brirorio.wvp.messages40;

/**
 * 获取用户列表类型
 */
public class _GetUserListTypes
{
    /**
     * 无
     */
    public static final int None = 0;
    /**
     * 用户组用户,将使用 getuserList WvpMessage 中的 Key 作为 UserGroupId，Value 作为 Index
     */
    public static final int GroupUsers = 1;
    /**
     * 用户收藏列表
     */
    public static final int UserFavorites = 2;
    /**
     * 与会者列表,将使用 GetUserList WvpMessage 中的 Key 作为 会议Id，Value 作为 Index
     */
    public static final int MeetingUsers = 3;
    /**
     * 视频连接用户,将使用 GetUserList WvpMessage 中的 Key 作为 会议Id，Value 作为 Index
     */
    public static final int StreamConnectionUsers = 4;
}
