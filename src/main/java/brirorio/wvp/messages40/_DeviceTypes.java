/*
 * Integer codes 0–10 for device kinds, numbered in order, plus 999, which stands for all devices
 * rather than one kind.
 */
package brirorio.wvp.messages40;

public class _DeviceTypes {
    public static final int MobilePhone = 0;//手机移动终端
    public static final int SmartGlass = 1;//智能眼镜
    public static final int PC = 2;//电脑客户端
    public static final int SmartDevice = 3;//智能设备（蓝牙主设备等）
    public static final int SecurityCamera = 4;//安防监控摄像头
    public static final int MobileCamera = 5;//移动摄像机
    public static final int SportsCamera = 6;//运动相机
    public static final int RemoteControlDevice = 7;//遥控设备
    public static final int SmartNVR = 8;//智能硬盘录像机
    public static final int IPC_NoPTZ = 9;//IPC网络摄像机(无云台)
    public static final int IPC_PTZ = 10;//IPC网络摄像机(带云台)
    /**
     * Because this means every kind, comparisons against a single device type need to handle it
     * separately.
     */
    public static final int AllDevices = 999;//所有设备
}
