/*
 * Wraps the native AMR speech codec through JNI, with the library loaded once when the class is
 * first used. getInstance creates a single instance on first call and runs both native init
 * methods, so encode and decode state exist before use. The MR constants are encoding modes passed
 * as encMode to AmrEncode. If loading fails, the error is only printed, and later native calls
 * throw UnsatisfiedLinkError.
 */
package brirorio.helpermax.util.audio;

public class AmrCodec {


    /*********************************************************
     AMR型语言格式编码参数设置*/
    public static final int MR475 = 0;
    /*< 4.75 kbps */
    public static final int MR515 = 1;
    /*< 5.15 kbps */
    public static final int MR59 = 2;
    /*< 5.90 kbps */
    public static final int MR67 = 3;
    /*< 6.70 kbps */
    public static final int MR74 = 4;
    /*< 7.40 kbps */
    public static final int MR795 = 5;
    /*< 7.95 kbps */
    public static final int MR102 = 6;
    /*< 10.2 kbps */
    public static final int MR122 = 7;
    /*< 12.2 kbps, GSM EFR */
    public static final int MRDTX = 8;
    /*< DTX(silence descriptor) */
    public static AmrCodec amrCodec;

    static {
        try {
            System.loadLibrary("amrcodec");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("调用jni失败:" + e.toString());
        }
    }

    private AmrCodec() {

    }

    /**
     * Later calls return the same instance without running the init methods again.
     */
    public static AmrCodec getInstance() {
        if (amrCodec == null) {
            amrCodec = new AmrCodec();
            amrCodec.AmrEncodeInit();
            amrCodec.AmrDecodeInit();
        }
        return amrCodec;
    }

    public native void AmrDecdeExit();

    public native void AmrDecode(byte[] data, int bitstreamOffset, int length, short[] pcmShort);

    public native void AmrDecodeInit();

    public native int AmrEncode(int encMode, short[] shorts, int length, int bitstreamOffset,
                                byte[] data);

    public native void AmrEncodeExit();

    public native void AmrEncodeInit();
}
