package brirorio.wvp.messages40;

/**
 * 结果代码
 */
public class _ResultCodes
{
    /**
     * 未知错误
     */
    public static final int UnknowError = 0;
    /**
     * 操作成功
     */
    public static final int Successful = 1;
    /**
     * 一般性错误
     */
    public static final int NormalError = 2;
    /**
     * 客户端版本过低
     */
    public static final int ClientVersionTooLow = 3;
    /**
     * 服务器版本过低
     */
    public static final int ServerVersionTooLow = 4;
    /**
     * 最大连接错误
     */
    public static final int MaxConnectError = 201;
    /**
     * 设备类型未知
     */
    public static final int UnknowDeviceType = 202;
    /**
     * 目标设备离线
     */
    public static final int TargetOffline = 203;
    /**
     * 目标设备拒绝
     */
    public static final int TargetReject = 204;
    /**
     * 路由目标添加错误
     */
    public static final int RouteTargetAddError = 205;
    /**
     * 目标忙
     */
    public static final int TargetBusy = 206;
    /**
     * 超时
     */
    public static final int Timeout = 207;
    /**
     * 呼叫处理中
     */
    public static final int Calling = 208;
    /**
     * 没有目标或目标错误
     */
    public static final int NoTarget = 209;
    /**
     * 不存在的会议
     */
    public static final int NoMeeting = 210;
    /**
     * 不支持的功能或数据
     */
    public static final int Unsupported = 10;
    /**
     * 登录时错误的用户FullName
     */
    public static final int LoginBad = 100;
    /**
     * 登录用户已禁用
     */
    public static final int LoginDisabled = 101;
    /**
     * 登录已关闭
     */
    public static final int LoginClose = 102;
    /**
     * 在其它终端用相同用户登录
     */
    public static final int LoginConflict = 103;
    /**
     * 已被踢线
     */
    public static final int LoginOffline = 104;
    /**
     * 会话不正确
     */
    public static final int LoginIncorrectSession = 105;
    /**
     * 网络被强制断开
     */
    public static final int NetClosed = 300;
    /**
     * 点对点错误
     */
    public static final int P2PError = 301;
    /**
     * 密码更新错误
     */
    public static final int PasswordUpdateError = 302;
    /**
     * 数据格式错误
     */
    public static final int DataFormatError = 303;
}
