package brirorio.sdk.reasoncode;

/**
 * 异常代码以及连接等结果代码
 **/

public class ResultCode {
    //通用返回结果代码
    public static final int UnknowError = 0;  //未知错误
    /**
     * Codes are grouped by range: 0-10 general, 100s login, 200s connection, 300s network and
     * data, 1000s local SDK state.
     */
    public static final int Successful = 1;    //成功
    public static final int Unsupported = 10;  //请求未受支持

    //登录相关错误代码
    public static final int LoginBad =100;  //登录验证失败
    public static final int LoginDisabled = 101;  //用户权限不足
    public static final int LoginClose = 102;   //系统无法连接到登录后台服务
    public static final int LoginConflict = 103;  //账号登录冲突
    public static final int LoginOffline = 104;  //账号处于不在线状态
    /**
     * The login codes must match the values the server sends, so do not renumber them.
     */
    public static final int LoginIncorrectSession = 105;  //登录回话错误

    //连接相关错误代码
    public static final int MaxConnectError = 201; //超过最大连接
    public static final int  UnknowDeviceType = 202; //未知设备
    public static final int    TargetOffline = 203;  //设备或人员不在线
    public static final int TargetReject = 204;   //呼叫被拒绝
    public static final int  RouteTargetAddError = 205;  //构造路由目标错误
    public static final int   TargetBusy = 206;   //设备忙
    public static final int Timeout = 207;   //呼叫超时
    public static final int Calling = 208;   //呼叫中
    public static final int NoTarget = 209;  //未选择呼叫设备
    /**
     * Call-flow codes are compared as returned by the connection layer. Keep them unique across
     * all groups.
     */
    public static final int NoMeeting = 210;  //未加入会议

    //其他错误代码
    public static final int     NetClosed = 300; //网络未连接
    public static final int     P2PError = 301;  //打洞错误
    public static final int     PasswordUpdateError = 302; //密码修改错误
    public static final int     DataFormatError = 303;  //数据格式错误

    //SDK初始化等异常代码
    public static final  int  IncompletableUserInfo =  1001;//本地数据不完整
    public static final  int  SDKUnInit = 1002; //未初始化SDK
    public static final  int   UserOfflineRelogin = 1003; //账号在线 请重新登录
    public static final  int   UserOnline   = 1004;  //账号处于在线状态
    public static final int   UserOffline = 1005; //账号处于离线状态

}
