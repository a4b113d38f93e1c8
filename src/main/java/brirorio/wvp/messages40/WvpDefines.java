/*
 * Groups the protocol's codes into nested holder classes of public static final constants, one
 * holder per code family, such as login modes, app codes, coordinate systems, OBD protocols,
 * alignment and watermark layouts. Nearly all codes are plain ints, and one holder uses Strings.
 * Because they are not enums, nothing limits a field to the listed values. Each constant is a
 * compile-time constant, so callers reach it as WvpDefines.LoginMode.Relogin without creating any
 * instance, even though the holders are inner classes.
 */
package brirorio.wvp.messages40;

/**
 * In several families 0 is a real choice rather than none: LoginMode.UserInterface,
 * ShootingSides.SourceShooting, MeetingTypes.VideoMeeting and AlignModes.TopLeft, so an int field
 * left at its default selects that choice. AppCode values group by tens per family (10, 20 and 21,
 * 30, 40, 50 to 52, 70 and 71), and no code is 60.
 */
public class WvpDefines {

    /**
     * 登录认证协议模式
     */
    public class LoginMode {
        /**
         * 用户界面交互
         */
        public static final int UserInterface = 0;
        /**
         * 后台重新登录
         */
        public static final int Relogin = 1;
    }

    /**
     * 客户端 App 标识
     */
    public class AppCode {
        /**
         * 未知
         */
        public static final int Unknow = 0;
        /**
         * HelperMax Android
         */
        public static final int HelperMax_Android = 10;
        /**
         * HelperMax iOS
         */
        public static final int HelperMax_iOS = 20;
        /**
         * HelperMax iOS ENT
         */
        public static final int HelperMax_iOS_ENT = 21;
        /**
         * HelperMax Win
         */
        public static final int HelperMax_Win = 30;
        /**
         * HelperMax Web
         */
        public static final int HelperMax_Web = 40;
        /**
         * SGM ARLink Android
         */
        public static final int SGM_ARLink_Android = 50;
        /**
         * SGM ARLink iOS
         */
        public static final int SGM_ARLink_iOS = 51;
        /**
         * SGM ARLink Windows
         */
        public static final int SGM_ARLink_Win = 52;

        /**
         * AUO ARLink Android
         */
        public static final int AUO_ARLink_Android = 70;
        /**
         * AUO ARLink iOS
         */
        public static final int AUO_ARLink_iOS = 71;
    }

    /**
     * 客户手机的网络质量
     */
    public class NetworkQualities {
        /**
         * Unknow
         */
        public static final int Unknow = 0;
        /**
         * Good
         */
        public static final int Good = 1;
        /**
         * Normal
         */
        public static final int Normal = 2;
        /**
         * Bad
         */
        public static final int Bad = 3;
        /**
         * Badly
         */
        public static final int Badly = 4;
    }

    /**
     * 好友状态变化监听类型
     */
    public class StateListenTypes {

        /**
         * 无
         */
        public static final int None = 0;
        /**
         * 组用户状态变化监听类型
         */
        public static final int GroupUserStateChanged = 1;
        /**
         * 用户状态变化监听类型
         */
        public static final int UserStateChanged = 2;

    }

    /**
     * 快照对象方（发起方，目标方，均发起）
     */
    public class ShootingSides {
        /**
         * 发起方发起
         */
        public static final int SourceShooting = 0;
        /**
         * 目标方发起
         */
        public static final int TargetShooting = 1;
        /**
         * 均发起
         */
        public static final int AllShooting = 2;
    }

    /**
     * 坐标系类型
     */
    public class CoordinateModes {

        /**
         * 无
         */
        public static final int None = 0;
        /**
         * WGS84 坐标系
         */
        public static final int WGS84 = 1;
        /**
         * GCJ02 坐标系
         */
        public static final int GCJ02 = 2;
        /**
         * 北京54 坐标系
         */
        public static final int BJZ54 = 3;
        /**
         * 西安80 坐标系
         */
        public static final int XIAN80 = 4;
        /**
         * 百度地图
         */
        public static final int BD09 = 5;
    }

    /**
     * CoordinateModes names a coordinate system, while these values name how a position was
     * obtained; both use 0 for none.
     */
    public class EnumCoordinateSources {

        /**
         * 无位置信息
         */
        public static final int None = 0;
        /**
         * 卫星模式
         */
        public static final int Satellite = 1;
        /**
         * 网络模式
         */
        public static final int Network = 2;
    }

    /**
     * Codes 2 to 5 equal the cellular generation, for example Net4G = 4, and Wifi takes 1. The
     * generic mobile-network value sits apart at 255, leaving 6 to 254 unused.
     */
    public class DeviceNetworkTypes {
        public static final int None = 0;

        /**
         * Wifi
         */
        public static final int NetWifi = 1;
        /**
         * 2G
         */
        public static final int Net2G = 2;
        /**
         * 3G
         */
        public static final int Net3G = 3;
        /**
         * 4G
         */
        public static final int Net4G = 4;
        /**
         * 5G
         */
        public static final int Net5G = 5;
        /**
         * 移动网络
         */
        public static final int Network = 255;
    }

    /**
     * Codes run from 0 to 12 without gaps, with Auto at 0, so an int field left at its default
     * selects Auto.
     */
    public class ObdProtocolTypes {
        public static final int Auto = 0;
        public static final int SAE_J1850_PWM = 1;
        public static final int SAE_J1850_VPW = 2;
        public static final int ISO_9141_2 = 3;
        public static final int ISO_14230_4_KWP = 4;
        public static final int ISO_14230_4_KWP_FAST = 5;
        public static final int ISO_15765_4_CAN = 6;
        public static final int ISO_15765_4_CAN_B = 7;
        public static final int ISO_15765_4_CAN_C = 8;
        public static final int ISO_15765_4_CAN_D = 9;
        public static final int SAE_J1939_CAN = 10;
        public static final int USER1_CAN = 11;
        public static final int USER2_CAN = 12;
    }

    /**
     * Unlike the other holders, these constants are hex-formatted Strings, so they must be
     * compared with equals rather than ==. The match is case-sensitive against the uppercase
     * digits shown.
     */
    public class OBDValueTypes {
        public static final String SPEED_410D = "0x410D";
        public static final String ENGINE_RPM_410C = "0x410C";
        public static final String ENGINE_COOLANT_TEMP_4105 = "0x4105";
        public static final String FUEL_LEVEL_412F = "0x412F";
        public static final String VOLTAGE_4142 = "0x4142";
    }

    public class OwnerIDTypes {

        /**
         * 无
         */
        public static final int None = 0;

        /**
         * 用户ID
         */
        public static final int UserID = 1;
        /**
         * 用户群组ID（含群组用户）
         */
        public static final int UserGroupID = 2;
    }

    /**
     * Zero is reserved as None, so only the values 1 to 3 name an action on favorites.
     */
    public class SetFavoritesModes {

        /**
         * 无
         */
        public static final int None = 0;

        /**
         * 追加收藏
         */
        public static final int Append = 1;
        /**
         * 移除收藏
         */
        public static final int Remove = 2;
        /**
         * 更新收藏
         */
        public static final int Update = 3;
    }

    public class MeetingTypes {
        /**
         * 视频会议
         */
        public static final int VideoMeeting = 0;
        /**
         * 语音会议
         */
        public static final int AudioMeeting = 1;
    }

    /**
     * Zero is Unknown, so an int field left at its default never selects TCP or UDP.
     */
    public class NetworkProtocols {
        public static final int Unknown = 0;

        /**
         * TCP.
         */
        public static final int Tcp = 1;
        /**
         * UDP.
         */
        public static final int Udp = 2;
        /**
         * WVP Channel.
         */
        public static final int WvpChannel = 3;
    }

    /**
     * The values follow row-major order over a 3×3 grid, so value / 3 gives the row from the top
     * and value % 3 the column from the left; MiddleRight = 5 gives row 1, column 2.
     */
    public class AlignModes {
        public static final int TopLeft = 0;
        public static final int TopCenter = 1;
        public static final int TopRight = 2;
        public static final int MiddleLeft = 3;
        public static final int MiddleCenter = 4;
        public static final int MiddleRight = 5;
        public static final int BottomLeft = 6;
        public static final int BottomCenter = 7;
        public static final int BottomRight = 8;
    }

    /**
     * Codes 1 to 3 put the user name first and codes 4 and 5 put the time first.
     */
    public class WatermarkModes {

        /**
         * 无
         */
        public static final int None = 0;
        /**
         * 用户名
         */
        public static final int UserName = 1;
        /**
         * 用户名+时间
         */
        public static final int UserNameAndTime = 2;
        /**
         * 用户名+标题+时间
         */
        public static final int UserNameAndTitleAndTime = 3;
        /**
         * 时间+用户名
         */
        public static final int TimeAndUserName = 4;
        /**
         * 时间+用户名+标题
         */
        public static final int TimeAndUserNameAndTitle = 5;
    }
}
