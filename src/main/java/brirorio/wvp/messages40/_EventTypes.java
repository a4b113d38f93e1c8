/*
 * Integer codes for event kinds 0–9, plus All, 0xFFFF or 65535, for every event at once.
 */
package brirorio.wvp.messages40;

public class _EventTypes {
    public static final int None = 0;
    public static final int Bye = 1;//关闭通道服务
    public static final int LoginEvent = 2;//其他设备用户登录
    public static final int LogoutEvent = 3;//其他设备用户退出登录
    public static final int LoginConflict = 4;//其他设备登录冲突
    public static final int StreamStart = 5;//流开始推送
    public static final int StreamStop = 6;//流结束推送
    public static final int Notice = 7;//通用通知
    public static final int UserExpirationNotice = 8;//用户过期通知
    public static final int NewVersion = 9;//发现新版本
    /**
     * Lies far outside 0–9, so it does not collide with any single event code above.
     */
    public static final int All = 0xFFFF; //所有事件
}
