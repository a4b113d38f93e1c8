package brirorio.wvp.messages40;

/**
 * 通知客户端会议状态，参看MeetingEventMessage消息
 */
public class _MeetingEventTypes
{
    /**
     * 无
     */
    public static final int None = 0;
    /**
     * 加入
     */
    public static final int Joined = 1;
    /**
     * 离开
     */
    public static final int Leave = 2;
    /**
     * 删除
     */
    public static final int Removed = 3;
    /**
     * 会议结束
     */
    public static final int MeetingEnd = 4;
}
