package brirorio.wvp.messages40;

/**
 * WvpMedia 格式
 */
public class _WvpMediaFormats
{
    /**
     * 无
     */
    public static final int None = 0x00;
    /**
     * 视频 H.264
     */
    public static final int VideoH264 = 0x01;

    /**
     * 视频 MJPEG
     */
    public static final int VideoMJPEG = 0x02;
    /**
     * 音频 G.711
     */
    public static final int AudioG711 = 0x03;
    /**
     * 音频 AAC
     */
    public static final int AudioAac = 0x04;
    /**
     * 音频 PCM 8K
     */
    public static final int AudioPcm8K = 0x05;
    /**
     * 音频 PCM 44K
     */
    public static final int AudioPcm44K = 0x06;
    /**
     * 图片 JPEG
     */
    public static final int PictureJPEG = 0x0a;
    /**
     * 图片 PNG
     */
    public static final int PicturePNG = 0x0b;
    /**
     * 图片 BMP
     */
    public static final int PictureBMP = 0x0c;

    /**
     * 音频 AMR4.75
     */
    public static final int AudioAMR475 = 0x0d;
    /**
     * 音频 AMR5.15
     */
    public static final int AudioAMR515 = 0x0e;
    /**
     * 音频 AMR5.90
     */
    public static final int AudioAMR59 = 0x0f;
    /**
     * 音频 AMR6.70
     */
    public static final int AudioAMR67 = 0x10;
    /**
     * 音频 AMR7.40
     */
    public static final int AudioAMR74 = 0x11;
    /**
     * 音频 AMR7.95
     */
    public static final int AudioAMR795 = 0x12;
    /**
     * 音频 AMR10.2
     */
    public static final int AudioAMR102 = 0x13;
    /**
     * 音频 AMR12.2
     */
    public static final int AudioAMR122 = 0x14;
    /**
     * 音频 Speex 4 节点
     */
    public static final int AudioSpexx4 = 0x15;
    /**
     * 音频 Speex 6 节点
     */
    public static final int AudioSpexx6 = 0x16;
    /**
     * 音频 Speex 8 节点
     */
    public static final int AudioSpexx8 = 0x17;
    /**
     * 音频 Speex 11 节点
     */
    public static final int AudioSpexx11 = 0x18;
    /**
     * 音频 Speex 15 节点
     */
    public static final int AudioSpexx15 = 0x19;

    /**
     * 视频 H265/HEVC
     */
    public static final int VideoH265 = 0x1a;
    /**
     * 视频 VP8
     */
    public static final int VideoVP8 = 0x1b;
    /**
     * 视频 VP9
     */
    public static final int VideoVP9 = 0x1c;
    /**
     * OPUS 音频编码 采样率 16k, 节点数 16K，16K
     */
    public static final int AudioOpus16K_16K = 0x1d;
    /**
     * OPUS 音频编码 采样率 16k, 节点数 16K，28K
     */
    public static final int AudioOpus16K_28K = 0x1e;
    /**
     * Spexx 音频编码 采样率 16k, 节点数 16K，16K
     */
    public static final int AudioSpexx16K_16K = 0x1f;
    /**
     * Spexx 音频编码 采样率 16k, 节点数 16K，28K
     */
    public static final int AudioSpexx16K_28K = 0x20;
    /**
     * AAC 音频编码 采样率 16k
     */
    public static final int AudioAAC16K = 0x21;
    /**
     * AMR 音频采样率 16K
     */
    public static final int AudioAMR122_16K = 0x22;
    /**
     * PCM 音频采样率 16K
     */
    public static final int AudioPcm16K = 0x23;


    /**
     * Opus 立体声音频编码 采样率 48k, 节点数 48KBPS, 立体声
     */
    public static final int AudioOpus48K_2C = 0x3d;
    /**
     * 人脸矩形列表(json)
     */
    public static final int FaceRectangles = 0x3c;

    /**
     * 完整的 WvpMessage 字节(音视频混合存储的文件专用)
     */
    public static final int WvpMessageFullBuffer = 0x63;
    /**
     * 所有格式
     */
    public static final int All = 0xff;

}
