package brirorio.wvp.messages40;

/**
 * 路由消息类型。实施消息传递路由的协议，用于在线用户、会议用户之间的快速消息传递。
 */
public class _RouteMessageTypes
{
    /**
     * 无
     */
    public static final int None = 0;
    /**
     * 文字消息
     */
    public static final int TextMessage = 1;
    /**
     * 图片文件
     */
    public static final int ImageFile = 2;
    /**
     * 视频文件
     */
    public static final int VideoFile = 3;
    /**
     * 迷你视频文件
     */
    public static final int MiniVideoFile = 4;
    /**
     * 音频文件
     */
    public static final int AudioFile = 5;
    /**
     * 迷你音频文件
     */
    public static final int MiniAudioFile = 6;
    /**
     * Web链接
     */
    public static final int WebLink = 7;
    /**
     * 文档
     */
    public static final int Document = 8;
    /**
     * 文件
     */
    public static final int File = 9;
    /**
     * 桌面分享开始
     */
    public static final int DesktopShareStreamBegin = 10;
    /**
     * 桌面分享结束
     */
    public static final int DesktopShareStreamEnd = 11;
    /**
     * 重要文字消息
     */
    public static final int ImportantText = 12;
    /**
     * 向上操作消息
     */
    public static final int ControlUp = 100;
    /**
     * 向下操作消息
     */
    public static final int ControlDown = 101;
    /**
     * 向左操作消息
     */
    public static final int ControlLeft = 102;
    /**
     * 向右操作消息
     */
    public static final int ControlRight = 103;
    /**
     * 放大
     */
    public static final int ControlZoomIn = 104;
    /**
     * 缩小
     */
    public static final int ControlZoomOut = 105;
    /**
     * 指定放大值
     */
    public static final int ControlZoomSet = 106;
    /**
     * 自动对焦
     */
    public static final int ControlAutoFocus = 107;
    /**
     * 开灯
     */
    public static final int ControlLightOn = 108;
    /**
     * 关灯
     */
    public static final int ControlLightOff = 109;
    /**
     * 拍照
     */
    public static final int ControlTakePacture = 110;
    /**
     * 截屏
     */
    public static final int ControlScreenshot = 111;
    /**
     * 切换镜头
     */
    public static final int ControlChangeCamera = 112;
    /**
     * 设置视频质量
     */
    public static final int ControlSetVideoQuality = 113;
    /**
     * 设置音频质量
     */
    public static final int ControlSetAudioQuality = 114;
    /**
     * 直线
     */
    public static final int DrawLine = 401;
    /**
     * 路径
     */
    public static final int DrawPath = 402;
    /**
     * 矩形
     */
    public static final int DrawRectangle = 403;
    /**
     * 填充路径
     */
    public static final int FillPath = 404;
    /**
     * 填充矩形
     */
    public static final int FillRectangle = 405;
    /**
     * 填充并绘制路径
     */
    public static final int FillAndDrawPath = 406;
    /**
     * 填充并绘制矩形
     */
    public static final int FillAndDrawRectangle = 407;
    /**
     * 绘制点
     */
    public static final int DrawPoint = 400;
}
