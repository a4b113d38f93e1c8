/*
 * Integer keys 0–14 for user configuration items. Each key's permitted values live in
 * _EnumUserConfigValues, where a value code is the key times 100 plus a small index.
 */
package brirorio.wvp.messages40;

/*
用户配置项的Key。
*/
public class _EnumUserConfigKeys {
    public static int None = 0;

    public static int TransmissionMode = 1;
    //传输模式（TcpAndUdp, TcpOnly）

    public static int ARMode = 2;
    //AR标注模式（On, Off）

    public static int RemoteControlMode = 3;
    //远程控制模式（Ask, Yes, No）

    public static int LocationReportMode = 4;
    //地址位置信息上报（On, Off）

    public static int StateReportMode = 5;
    //状态上报模式（On, Off）

    public static int EncryptionMode = 6;
    //媒体编码加密模式（None, AES256）

    public static int VideoEncodeFormat = 7;
    //视频编码格式（H264,H265）

    public static int AudioEncodeFormat = 8;
    //音频编码格式（Opus1C16K，Opus2C48K）

    public static int ViodeEncoderMode = 9;
    //视频编码模式（硬编码、软编码）

    public static int VideoDecoderMode = 10;
    //视频解码模式（硬解码、软解码）

    public static int VideoQuality = 11;
    //音视频质量（Low, Normal, 720P, 1080P, 2K, 4K）

    public static int BandwidthMode = 12;
    //带宽控制模式（低带宽模式、普通带宽模式、高带宽模式）

    public static int AllowPlayback = 13;
    //允许回放

    public static int AllowEditUserConfig = 14;
    //允许编辑用户配置


}
