/*
 * Integer value codes for the items keyed by _EnumUserConfigKeys. Each code is its key times 100
 * plus an index, e.g. VideoQuality, key 11, runs from 1101 for Low to 1106 for 4K.
 * TransmissionMode, key 1, starts its index at 0 with 100.
 */
package brirorio.wvp.messages40;

public class _EnumUserConfigValues {
    public static int None = 0;

    public static int TransmissionMode_TcpAndUdp = 100;
    public static int TransmissionMode_TcpOnly = 101;

    /**
     * On is the lower code here, but for LocationReportMode and StateReportMode Off is lower, so
     * On and Off cannot be told apart by numeric order across keys.
     */
    public static int ARMode_On = 201;
    public static int ARMode_Off = 202;

    public static int RemoteControlMode_Ask = 301;
    public static int RemoteControlMode_Yes = 302;
    public static int RemoteControlMode_No = 303;

    public static int LocationReportMode_Off = 401;
    public static int LocationReportMode_On = 402;

    public static int StateReportMode_Off = 501;
    public static int StateReportMode_On = 502;

    public static int EncryptionMode_None = 601;
    public static int EncryptionMode_AES256 = 602;

    public static int VideoEncodeFormat_H264 = 701;
    public static int VideoEncodeFormat_H265 = 702;

    public static int AudioEncodeFormat_Opus1C16K = 801;
    public static int AudioEncodeFormat_Opus2C48K = 802;

    /**
     * Both codes in this pair belong to key 9, despite the differing spellings of their prefixes.
     */
    public static int ViodeEncoderMode_Hardware = 901;
    public static int VideoEncoderMode_Software = 902;

    public static int VideoDecoderMode_Hardware = 1001;
    public static int VideoDecoderMode_Software = 1002;

    public static int VideoQuality_Low = 1101;
    public static int VideoQuality_Normal = 1102;
    public static int VideoQuality_720P = 1103;
    public static int VideoQuality_1080P = 1104;
    public static int VideoQuality_2K = 1105;
    public static int VideoQuality_4K = 1106;

    public static int BandwidthMode_Low = 1201;
    public static int BandwidthMode_Normal = 1202;
    public static int BandwidthMode_High = 1203;

    public static int AllowPlayback_Yes = 1301;
    public static int AllowPlayback_No = 1302;

    public static int AllowEditUserConfig_Yes = 1401;
    public static int AllowEditUserConfig_No = 1402;

}
