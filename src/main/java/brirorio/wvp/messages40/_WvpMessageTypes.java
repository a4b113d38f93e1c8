package brirorio.wvp.messages40;

/**
 * 消息分类，可以单独走一般不跟其它消息打包传送不影响其它消息的消息；
 * 需要依附打包传送的消息，如 文件、媒体项目、定位信息
 */
public class _WvpMessageTypes
{
    /**
     * 所有消息
     */
    public static final int All = 0xffff;
    /**
     * 无
     */
    public static final int None = 0;
    /**
     * 心跳，例如：客户端需要传输多条消息给服务器而不是直接发送消息，要保证WVP保持连接状态，要发送此类消息。
     */
    public static final int Heartbeat = 1;
    /**
     * 处理结果，消息包含 Result 类型字节与附加数据。
     */
    public static final int Result = 2;
    /**
     * 错误，消息包含 ResultCode 与附加数据。
     */
    public static final int Error = 3;
    /**
     * 设备当前活动状态报告，消息包含 StateReport 对象，可用于向服务器报告/显示当前状态。
     */
    public static final int DeviceStateReport = 4;
    /**
     * 流开始。
     */
    public static final int StreamStart = 5;
    /**
     * 流结束。
     */
    public static final int StreamEnd = 6;
    /**
     * 房间心跳，仅仅用来保持房间连接。
     */
    public static final int BaseAlive = 10;
    /**
     * 事件消息。
     */
    public static final int Event = 11;
    /**
     * Bye，通常用于客户端永久性的断开连接时向服务器发出通知，而不是临时性的断开连接。
     */
    public static final int Bye = 7;
    /**
     * 文件列表，GetLatestModifyFileInfo 命令对应的返回消息类型。
     */
    public static final int GLSA = 8;
    /**
     * GLSR 服务器断开连接，通常是因为版本过低，用户已登录而被拒绝。
     */
    public static final int GLSR = 9;
    /**
     * 心跳请求。
     */
    public static final int HeartbeatRequest = 12;
    /**
     * 心跳，回复。
     */
    public static final int HeartbeatResponse = 13;
    /**
     * 加密算法请求与响应消息编码定义，响应消息为Result消息。
     */
    public static final int Encryption = 14;
    /**
     * UserInfo，所有用户信息信息(长消息)
     */
    public static final int UserInfoMessage = 15;
    /**
     * 用户组信息
     */
    public static final int UserGroupInfoMessage = 16;
    /**
     * 事件消息，可发送一般通用事件用于相互之间的沟通，可配合会议事件使用
     */
    public static final int MeetingEvent = 17;
    /**
     * 文件流状态报告
     */
    public static final int StreamStateReport = 18;
    /**
     * 文件流端存储路由记录
     */
    public static final int FileStorageRecord = 19;
    /**
     * 会议存储文件记录
     */
    public static final int MeetingStorageRecord = 20;
    /**
     * NACK 专用消息，用于报告音视频消息丢失情况
     */
    public static final int NACK = 21;

    /**
     * Node 节点注册请求，用于配置文件服务器节点。
     */
    public static final int NodeRegisterRequest = 1001;
    /**
     * Node 节点注册请求，回复。
     */
    public static final int NodeRegisterResponse = 1002;
    /**
     * Node 节点 P2P 连接请求，用于请求节点之间建立 P2P 直连。
     */
    public static final int NodeConnectRequest = 1003;
    /**
     * Node 节点 P2P 连接请求，回复。
     */
    public static final int NodeConnectResponse = 1004;
    /**
     * Node 节点 P2P 取消连接请求，用于请求节点之间不再建立 P2P 直连。
     */
    public static final int NodeDisconnectRequest = 1005;
    /**
     * Node 节点P2P 取消连接请求，回复。
     */
    public static final int NodeDisconnectResponse = 1006;
    /**
     * 通道连接请求(与 NodeConnectRequest 取值相同)。
     */
    public static final int ChannelConnectRequest = 1003;
    /**
     * 通道连接请求，回复。
     */
    public static final int ChannelConnectResponse = 1004;
    /**
     * 通道断开连接请求(与 NodeDisconnectRequest 取值相同)。
     */
    public static final int ChannelDisconnectRequest = 1005;
    /**
     * 通道断开连接请求，回复。
     */
    public static final int ChannelDisconnectResponse = 1006;
    /**
     * 用户注册请求，用于向服务器申请用户账号，除非第三方注册，用户自己注册需要服务器分配用户账号。
     */
    public static final int UserRegisterRequest = 1007;
    /**
     * 用户注册请求，回复。
     */
    public static final int UserRegisterResponse = 1008;
    /**
     * 触摸屏触模式操作请求，包含触摸屏模式与参数。
     */
    public static final int TouchRequest = 1009;
    /**
     * 触摸屏触模式操作请求，回复
     */
    public static final int TouchResponse = 1010;
    /**
     * 资源请求事件,用于请求云台传感器等设备的实时设置的最大值与最小值。
     */
    public static final int GetResourcesRequest = 1011;
    /**
     * 资源请求事件,回复。
     */
    public static final int GetResourcesResponse = 1012;
    /**
     * 发起呼叫请求。
     */
    public static final int CallStartRequest = 1013;
    /**
     * 回复发起呼叫请求。
     */
    public static final int CallStartResponse = 1014;
    /**
     * 用户登录请求，用于确认服务器有相关用户账号并将用户账号的相关信息加入到 WVP 消息结点。
     */
    public static final int UserLoginRequest = 1015;
    /**
     * 用户登录请求，回复。
     */
    public static final int UserLoginResponse = 1016;
    /**
     * 呼叫结束请求。
     */
    public static final int CallEndRequest = 1017;
    /**
     * 呼叫结束请求，回复。
     */
    public static final int CallEndResponse = 1018;
    /**
     * 已变更消息请求，通知已变更消息被删除。
     */
    public static final int ChangedEventRequest = 1019;
    /**
     * 已变更消息请求，回复。
     */
    public static final int ChangedEventResponse = 1020;
    /**
     * 按ID列表请求消息。
     */
    public static final int RepeatRequest = 1021;
    /**
     * 按ID列表请求消息，回复。
     */
    public static final int RepeatResponse = 1022;
    /**
     * 用户注销请求，用于退出本账号。
     */
    public static final int UserLogoutRequest = 1023;
    /**
     * 用户注销请求，回复。
     */
    public static final int UserLogoutResponse = 1024;
    /**
     * 用户分组注册请求，只用于向服务器请求注册新组名，如已经注册不会更改。
     */
    public static final int UserGroupRegisterRequest = 1025;
    /**
     * 用户分组注册请求，回复
     */
    public static final int UserGroupRegisterResponse = 1026;
    /**
     * 设置资源事件,用于设置操作的增量值,值作为增量单位处理多次累加等问题，用户取消该操作将抵消对应的增量值。
     */
    public static final int SetResourcesRequest = 1027;
    /**
     * 设置资源事件,用于设置操作的增量值,值作为增量单位处理多次累加等问题，用户取消该操作将抵消对应的增量值，回复。
     */
    public static final int SetResourcesResponse = 1028;
    /**
     * 获取资源列表事件,用于请求设备支持的设置资源项目。
     */
    public static final int GetResourcesListRequest = 1029;
    /**
     * 获取资源列表事件,用于回复设备支持的项目列表。
     */
    public static final int GetResourcesListResponse = 1030;
    /**
     * 用户更新。
     */
    public static final int UserUpdateRequest = 1031;
    /**
     * 用户更新,回复。
     */
    public static final int UserUpdateResponse = 1032;
    /**
     * 获取节点标签请求，该消息发送无意义的空值。
     */
    public static final int GetNodeTagRequest = 1033;
    /**
     * 获取节点标签请求，回复该终端设备的在服务器的编码。
     */
    public static final int GetNodeTagResponse = 1034;
    /**
     * 发送服务器设备激活信息。
     */
    public static final int LicActRequest = 1035;
    /**
     * 发送服务器设备激活信息回复。
     */
    public static final int LicActResponse = 1036;
    /**
     * 加入会议请求，如果是第三方提交会议将自动创建会议，如果是普通用户提交，要在存在的会议才能加入。
     */
    public static final int MeetingJoinRequest = 1037;
    /**
     * 加入会议，回复
     */
    public static final int MeetingJoinResponse = 1038;
    /**
     * 离开会议请求。
     */
    public static final int MeetingLeaveRequest = 1039;
    /**
     * 离开会议，回复。
     */
    public static final int MeetingLeaveResponse = 1040;
    /**
     * 路由消息请求，用于消息路由转发用。
     */
    public static final int RouteMessageRequest = 1041;
    /**
     * 路由消息请求，回复
     */
    public static final int RouteMessageResponse = 1042;
    /**
     * 通话消息请求
     */
    public static final int SetMediaStreamStartRequest = 1043;
    /**
     * 通话消息请求,回复。
     */
    public static final int SetMediaStreamStartResponse = 1044;
    /**
     * 停止通话消息请求
     */
    public static final int SetMediaStreamEndRequest = 1045;
    /**
     * 停止通话消息请求，回复。
     */
    public static final int SetMediaStreamEndResponse = 1046;
    /**
     * 登录会话更新请求
     */
    public static final int LoginSessionUpdateRequest = 1047;
    /**
     * 登录会话更新请求，回复。
     */
    public static final int LoginSessionUpdateResponse = 1048;
    /**
     * 点对点请求。
     */
    public static final int P2PRequest = 1051;
    /**
     * 点对点请求，回复。
     */
    public static final int P2PResponse = 1052;
    /**
     * 激活设备信息，并将自己的id传进去，进行在线用户验证。
     */
    public static final int DeviceActivateRequest = 1053;
    /**
     * 激活设备信息，并将自己的id传进去，进行在线用户验证,回复
     */
    public static final int DeviceActivateResopnse = 1054;
    /**
     * 通话消息请求(通话类型+发送者+接收者)
     */
    public static final int GetMediaStreamStartRequest = 1059;
    /**
     * 通话消息请求,回复。
     */
    public static final int GetMediaStreamStartResponse = 1060;
    /**
     * 停止通话消息请求
     */
    public static final int GetMediaStreamEndRequest = 1061;
    /**
     * 停止通话消息请求，回复。
     */
    public static final int GetMediaStreamEndResponse = 1062;
    /**
     * 音视频连接请求。
     */
    public static final int MediaLinkStartRequest = 1063;
    /**
     * 音视频连接请求，回复。
     */
    public static final int MediaLinkStartResponse = 1064;
    /**
     * 音视频结束链接请求。
     */
    public static final int MediaLinkEndRequest = 1065;
    /**
     * 音视频结束链接请求，回复。
     */
    public static final int MediaLinkEndResponse = 1066;
    /**
     * 获取用户信息列表请求。
     */
    public static final int GetUserListRequest = 1067;
    /**
     * 获取用户信息列表请求，回复。
     */
    public static final int GetUserListResponse = 1068;
    /**
     * 获取用户组信息列表请求。
     */
    public static final int GetUserGroupListRequest = 1069;
    /**
     * 获取用户组信息列表请求，回复。
     */
    public static final int GetUserGroupListResponse = 1070;
    /**
     * 会议开始请求。
     */
    public static final int MeetingStartRequest = 1071;
    /**
     * 会议开始请求，回复。
     */
    public static final int MeetingStartResponse = 1072;
    /**
     * 会议结束请求。
     */
    public static final int MeetingEndRequest = 1073;
    /**
     * 会议结束请求，回复。
     */
    public static final int MeetingEndResponse = 1074;
    /**
     * 会议邀请请求。
     */
    public static final int MeetingInviteRequest = 1075;
    /**
     * 会议邀请请求，回复。
     */
    public static final int MeetingInviteResponse = 1076;
    /**
     * 获取会议信息请求。
     */
    public static final int GetMeetingInfoRequest = 1077;
    /**
     * 获取会议信息请求，回复。
     */
    public static final int GetMeetingInfoResponse = 1078;
    /**
     * 状态监听请求。
     */
    public static final int StateListenRequest = 1079;
    /**
     * 消息状态监听请求，回复。
     */
    public static final int StateListenResponse = 1080;
    /**
     * 用户密码修改请求。
     */
    public static final int UserPasswordUpdateRequest = 1081;
    /**
     * 用户密码修改请求，回复。
     */
    public static final int UserPasswordUpdateResponse = 1082;
    /**
     * 文件上传请求。
     */
    public static final int FileUploadRequest = 1083;
    /**
     * 文件上传请求，回复。
     */
    public static final int FileUploadResponse = 1084;
    /**
     * 文件下载请求。
     */
    public static final int FileDownloadRequest = 1085;
    /**
     * 文件下载请求，回复。
     */
    public static final int FileDownloadResponse = 1086;
    /**
     * 获取文件列表请求。
     */
    public static final int GetFileListRequest = 1087;
    /**
     * 获取文件列表请求，回复。
     */
    public static final int GetFileListResponse = 1088;
    /**
     * 获取会议记录列表请求。
     */
    public static final int GetMeetingRecordsRequest = 1089;
    /**
     * 获取会议记录列表请求，回复。
     */
    public static final int GetMeetingRecordsResponse = 1090;
    /**
     * 获取路由消息记录请求。
     */
    public static final int GetRouteMessageRecordsRequest = 1091;
    /**
     * 获取路由消息记录请求，回复。
     */
    public static final int GetRouteMessageRecordsResponse = 1092;
    /**
     * 音视频流上传请求(用于大视频文件上传)。
     */
    public static final int StreamUploadRequest = 1093;
    /**
     * 音视频流上传请求(用于大视频文件上传)，回复。
     */
    public static final int StreamUploadResponse = 1094;
    /**
     * 音视频流下载请求(用于大视频文件下载)。
     */
    public static final int StreamDownloadRequest = 1095;
    /**
     * 音视频流下载请求(用于大视频文件下载)，回复。
     */
    public static final int StreamDownloadResponse = 1096;

    /**
     * 获取系统信息请求。
     */
    public static final int GetSystemInfoRequest = 1097;
    /**
     * 获取系统信息回复。
     */
    public static final int GetSystemInfoResponse = 1098;
    /**
     * 设置系统信息请求。
     */
    public static final int SetSystemInfoRequest = 1099;
    /**
     * 设置系统信息回复。
     */
    public static final int SetSystemInfoResponse = 1100;
    /**
     * 传输报告请求。
     */
    public static final int TransferReportRequest = 1101;
    /**
     * 传输报告请求，回复。
     */
    public static final int TransferReportResponse = 1102;
    /**
     * 音视频流连接请求(用于大视频文件传输)。
     */
    public static final int StreamConnectRequest = 1103;
    /**
     * 音视频流连接请求，回复(用于大视频文件传输)。
     */
    public static final int StreamConnectResponse = 1104;
    /**
     * 音视频流断开连接请求。
     */
    public static final int StreamDisconnectRequest = 1105;
    /**
     * 音视频流断开连接请求，回复。
     */
    public static final int StreamDisconnectResponse = 1106;
    /**
     * 会议重连请求。
     */
    public static final int MeetingReconnectRequest = 1107;
    /**
     * 会议重连回复。
     */
    public static final int MeetingReconnectResponse = 1108;
    /**
     * 获取位置数据列表请求。
     */
    public static final int GetLocationDataListRequest = 1109;
    /**
     * 获取位置数据列表回复。
     */
    public static final int GetLocationDataListResponse = 1110;
    /**
     * 设置用户最爱列表请求。
     */
    public static final int SetFavoritesRequest = 1111;
    /**
     * 设置用户最爱列表回复。
     */
    public static final int SetFavoritesResponse = 1112;
    /**
     * 网络测试开始请求。
     */
    public static final int NetworkTestBeginRequest = 1113;
    /**
     * 网络测试开始回复。
     */
    public static final int NetworkTestBeginResponse = 1114;
    /**
     * 网络测试结束请求。
     */
    public static final int NetworkTestEndRequest = 1115;
    /**
     * 网络测试结束回复。
     */
    public static final int NetworkTestEndResponse = 1116;

    /**
     * 媒体数据。
     */
    public static final int Media = 201;
    /**
     * 定位信息。
     */
    public static final int LocationData = 202;
    /**
     * 字符串属性(Key-Value)，Key、Value 都是通过字符串传递属性 StringItem
     */
    public static final int Attitude = 203;
    /**
     * 文件。
     */
    public static final int File = 204;
    /**
     * 文本。
     */
    public static final int Text = 205;
    /**
     * Sample Demo。
     */
    public static final int SampleDemo = 206;
    /**
     * Key Value 类型，Key 与 Value 可以是任意类型。
     */
    public static final int KeyValue = 207;
    /**
     * Tag 标签，只是定义标签名称。
     */
    public static final int Tag = 208;
    /**
     * GpsLocation，GPS 位置信息。
     */
    public static final int GisLocation = 209;
    /**
     * 媒体信息块消息。
     */
    public static final int MediaBlock = 210;
    /**
     * 消息列表消息。
     */
    public static final int MessageList = 211;
    /**
     * 资源项目消息。
     */
    public static final int ResourceItem = 212;
    /**
     * 流数据块消息。
     */
    public static final int StreamBlock = 214;
    /**
     * 视频对应纠错编码消息。
     */
    public static final int FecVideo = 216;
    /**
     * 音频对应纠错编码消息。
     */
    public static final int FecAudio = 215;
    /**
     * 媒体通道配置信息。
     */
    public static final int MediaChannelPackage = 217;
    /**
     * 数据块消息。
     */
    public static final int DataBlock = 219;
    /**
     * OBD 数据报告消息。
     */
    public static final int ObdDataReport = 218;
    /**
     * 标识矩形消息。
     */
    public static final int MarkerRectangleMessage = 220;

    /**
     * 设备广播请求。
     */
    public static final int DeviceBroadcastRequest = 10001;
    /**
     * 设备广播回复。
     */
    public static final int DeviceBroadcastResponse = 10002;
    /**
     * Tcp连接请求。
     */
    public static final int TcpConnectRequest = 10003;
    /**
     * Tcp连接回复。
     */
    public static final int TcpConnectResponse = 10004;
    /**
     * 设备状态改变消息通知。
     */
    public static final int DeviceStateChangeMsg = 10005;

    /**
     * 云台移动消息。
     */
    public static final int ControlMove = 401;
    /**
     * 云台放大缩小消息。
     */
    public static final int ControlZoom = 402;
    /**
     * 云台控制动作消息。
     */
    public static final int ControlAction = 403;
}
