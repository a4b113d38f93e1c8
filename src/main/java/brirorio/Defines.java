package brirorio;

import java.nio.charset.StandardCharsets;

import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.widget.openjl.DisplayView;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackagePictrue;
import brirorio.wvp.messages40.MediaPackageVideo;
import brirorio.wvp.messages40.WvpMessage;

/**
 * 全局常量与回调接口
 */
public class Defines {

    /** 应用类型：70001 启动 Metro 桌面，70103 竖屏单选呼叫 */
    public static int APP_TYPE = 0;

    /** 应用模式：80100 标准，80101 热成像，80102 SGM，80103 AR，80104 */
    public static int APP_MODE = 80100;

    public static final String HELPERMAX_PACKAGE_NAME = "com.brirorio.helpermax";

    /** 用户协议文件，存在时不开机自启 */
    public static final String AGREEMENT_PATH = "/sdcard/brirorio/agreement.txt";

    /** 音频引擎的应用密钥，由 HelperMaxClient.init 传入 */
    public static String QTT_AUDIO_KEY = "";
    public static String QTT_AUDIO_KEY_SOONMEET = "";

    public static int WATER_MARKER_ALIGEN_CODE = 0;

    public static String ALERT_BTN_YES = "确定";
    public static String ALERT_BTN_NO = "取消";
    public static String ALERT_BTN_CANCEL = "取消";
    public static String ALERT_BTN_EXIT = "退出";
    public static String ALERT_BTN_PERMIT = "允许";
    public static String ALERT_BTN_DECLINE = "拒绝";

    /** H.264 SPS of the M100 glasses' encoder at each resolution (baseline, level 4.0) */
    public static final byte[] RESOLUTION320240 = {0x00, 0x00, 0x00, 0x01, 0x67, 0x42, 0x00,
            0x28, (byte) 0xad, 0x02, (byte) 0x83, (byte) 0xe2};
    public static final byte[] RESOLUTION640480 = {0x00, 0x00, 0x00, 0x01, 0x67, 0x42, 0x00,
            0x28, (byte) 0xad, 0x01, 0x40, 0x7a, 0x20};
    public static final byte[] RESOLUTION1280720 = {0x00, 0x00, 0x00, 0x01, 0x67, 0x42, 0x00,
            0x28, (byte) 0xad, 0x00, (byte) 0xa0, 0x0b, 0x62};

    private static final byte[] DEFAULT_KEY = Util.getMd5("WVP").getBytes(StandardCharsets.US_ASCII);

    /** 信道的初始 AES-256 密钥（32 字节），登录后换为由密钥种子得到的密钥 */
    public static byte[] getDefaultKey() {
        return DEFAULT_KEY.clone();
    }

    public interface OnCameraOperationListener {
        void onOpenCameraResult(boolean isOpened);
    }

    public interface OnOut246DataCallback {
        void onOut246Data(byte[] data);
    }

    public interface MediaDataListener {
        void onReceivedAudio(MediaPackageAudio audio);

        void onReceivedVideo(MediaPackageVideo video);

        /** Listeners that take no pictures (MediaWorkerMultiVideo) leave this out. */
        default void onReceivedPictrue(MediaPackagePictrue pictrue) {
        }
    }

    public interface OnWorkStateListener {
        void onWorkState(int state, Object extra);
    }

    public interface NewSwitchWorkListener {
        void OnFindMessage(WvpMessage message, short sessionId);
    }

    public interface WvpMessageListener {
        void onFindMessage(WvpMessage message, short sessionId);
    }

    public interface OnVideoFrameDecodedCallback {
        void onDecodedResult(DisplayView view, boolean isSuccessful, byte[] frame, int width, int height);

        void onDecodeTimeOut(DisplayView view);
    }
}
