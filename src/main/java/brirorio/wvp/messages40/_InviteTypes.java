package brirorio.wvp.messages40;

/**
 * 通知客户端接收到发送邀请，根据InviteType类型来判断是自己被邀请或者邀请别人。
 */
public class _InviteTypes
{
    /**
     * 加入会议
     */
    public static final int JoinMeeting = 0;
    /**
     * 离开会议
     */
    public static final int LeaveMeeting = 1;
    /**
     * 申请主持
     */
    public static final int ApplyForModerator = 2;
    /**
     * 目标主持
     */
    public static final int TargetAsModerator = 3;
    /**
     * 申请控制
     */
    public static final int ApplyForControler = 4;
    /**
     * 目标控制
     */
    public static final int TargetAsControler = 5;
}
