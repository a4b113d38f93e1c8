/*
 * Identifies which device model the app runs on. checkDeviceModel matches Build.MODEL against the
 * string constants and stores the resulting MODEL_* code in the static DEVICE_MODEL. Most isModel*
 * predicates instead compare AppComm.loginSettings.deviceModelType with a code, while others test
 * Build.MODEL directly by prefix, equality or substring. Because of this, two predicates with
 * similar names can disagree.
 */
package brirorio.helpermax.util;

import android.os.Build;

import brirorio.AppComm;

public class DeviceModelUtil {

    //TODO only change device string here
    //start
    public static final String EMBT3C = "EMBT3C";
    public static final String EMBT3S = "EMBT3S";
    /**
     * This prefix maps to MODEL_GLXSS in checkDeviceModel. isModelBrirorioPDA matches BRIRORIO,
     * whose value is "SFM1", not this text.
     */
    public static final String BRIRORIO_GLXSS_ONE = "BRIRORIO";
    public static final String BERRY = "Berry";
    public static final String GLXSS = "GLXSS";
    public static final String AMG = "X2 SE";
    public static final String SONY_XZ2 = "H8296";
    public static final String REALWEAR = "T1100G";
    public final static String M100 = "M100L";
    public final static String M300 = "M300";
    public final static String C100 = "C100";
    public final static String MADGAZE = "MAD";
    public final static String XLOONG_SINGLE = "XZ001";
    public final static String TOP_VISION = "JGMP";
    public final static String GLXSS_PRO = "GLXSS Pro";
    public final static String HAN_LANG = "RDK";
    public final static String AOSP = "AOSP";
    public final static String ROCK_CHIP = "AR518F";
    public final static String SFG_400 = "SFG-400";
    public final static String SFG_400_BRIRORIO = "F7";
    /**
     * Two casings are needed because startsWith is case-sensitive; both map to MODEL_TYJS.
     */
    public final static String TYJS1 = "Umbrella";
    public final static String TYJS = "umbrella";
    /**
     * Matched with equals, so the whole model string must be exactly this value.
     */
    public static final String TYJS_DevelopmentBoard2 = "msm8953 for arm64";
    public final static String LENOVE_C220 = "newglass";
    /**
     * In checkDeviceModel, any model starting with "QUALCOMM" is treated as MODEL_LENOVE_C220.
     */
    public final static String LENOVE_C220_Beta = "QUALCOMM";
    public final static String G200 = "G200";
    public final static String BRIRORIO = "SFM1";
    public final static String BRIRORIOTachograph = "CL310A";
    public final static String A01 = "A01";
    public final static String CYCLOPS = "cyclops";  //全景相机
    public final static String JIMO = "JIMO";


    public final static String MATE10 = "ALP-AL";
    public final static String HONORV8 = "KNT-AL10";
    public final static String HUAWEI_MATE9PRO = "LON-AL00"; //华为 Mate9 Pro

    //end
    public static final int MODEL_DEFAULT = 0;
    public static final int MODEL_BT300 = 10;
    public static final int MODEL_BT350 = 11;
    public static final int MODEL_XLOONG = 12;
    public static final int MODEL_GLXSS = 13;
    public static final int MODEL_C100 = 14;
    public static final int MODEL_REALWEAR = 15;
    public static final int MODEL_M100 = 16;
    public static final int MODEL_MADGAZE = 17;
    public static final int MODEL_XLOONG_SINGLE = 18;
    public final static int MODEL_GLXSS_PRO = 19;
    public final static int MODEL_TOP_VISION = 20;
    public final static int MODEL_HAN_LANG = 21;
    public final static int MODEL_AOSP = 22;
    public final static int MODEL_TYJS = 23;
    public final static int MODEL_LENOVE_C220 = 24;
    public final static int MODEL_ROCK_CHIP = 25;
    public final static int MODEL_BRIRORIO = 26;
    public final static int MODEL_A01 = 27;
    public final static int MODEL_SFG_400 = 28;
    public final static int MODEL_G200 = 30;
    public final static int MODEL_TYJS2 = 29;
    public static final int MODEL_CYCLOPS = 32;
    public static final int MODEL_BRIRORIOTachograph = 33;
    public final static int MODEL_JIMO = 34;

    // devide model 标记用
    // Useful to tag unique model
    public static int DEVICE_MODEL = MODEL_DEFAULT;

    /**
     * Reads DEVICE_MODEL, not deviceModelType, so it is false before checkDeviceModel() runs. It
     * is also false for "GLXSS Pro" models, which map to MODEL_DEFAULT.
     */
    public static boolean isModelGlass() {
        if (DEVICE_MODEL != MODEL_DEFAULT) {
            return true;
        }
        return false;
    }

    /**
     * Uses the stored deviceModelType. isModelJIMO tests a Build.MODEL prefix and checkDeviceModel
     * uses contains, so a model such as "XJIMO" gets MODEL_JIMO yet fails isModelJIMO.
     */
    public static boolean isMODEL_JIMO() {
        if (AppComm.loginSettings.deviceModelType == MODEL_JIMO)
            return true;
        return false;
    }

    public static boolean isModelGlxss() {
        if (AppComm.loginSettings.deviceModelType == MODEL_GLXSS) {
            return true;
        }
        return false;
    }

    /**
     * Captured once at class initialisation. checkDeviceModel and isModelG200 read this copy
     * rather than Build.MODEL.
     */
    public static String device_mode = Build.MODEL;

    /**
     * Checked through Build.MODEL because checkDeviceModel assigns GLXSS Pro the default code, so
     * no MODEL_* value identifies it.
     */
    public static boolean isModelGlxssPro() {
        if (Build.MODEL.startsWith(GLXSS_PRO)) {
            return true;
        }
        return false;
    }

    public static boolean isModelBT350() {
        if (AppComm.loginSettings.deviceModelType == MODEL_BT350) {
            return true;
        }
        return false;
    }

    public static boolean isModelXloong() {
        if (AppComm.loginSettings.deviceModelType == MODEL_XLOONG) {
            return true;
        }
        return false;
    }

    public static boolean isModelRealwear() {
        if (AppComm.loginSettings.deviceModelType == MODEL_REALWEAR) {
            return true;
        }
        return false;
    }

    public static boolean isModelMADGAZE() {
        if (AppComm.loginSettings.deviceModelType == MODEL_MADGAZE) {
            return true;
        }
        return false;
    }

    /**
     * Also returns true for MODEL_TYJS, so this predicate is true on both families.
     */
    public static boolean isModelHANLANG() {
        if (AppComm.loginSettings.deviceModelType == MODEL_HAN_LANG
                || AppComm.loginSettings.deviceModelType == MODEL_TYJS) {
            return true;
        }
        return false;
    }

    public static boolean isModelAMG() {
        if (Build.MODEL.equals(AMG)) {
            return true;
        }

        return false;
    }

    public static boolean isModelSonyXZ2() {
        if (Build.MODEL.equals(SONY_XZ2)) {
            return true;
        }

        return false;
    }

    public static boolean isModelROCKCHIP() {
        if (AppComm.loginSettings.deviceModelType == MODEL_ROCK_CHIP) {
            return true;
        }

        return false;
    }

    public static boolean isModelDefault() {
        if (AppComm.loginSettings.deviceModelType == MODEL_DEFAULT) {
            return true;
        }
        return false;
    }

    public static boolean isModelM100() {
        if (AppComm.loginSettings.deviceModelType == MODEL_M100) {
            return true;
        }
        return false;
    }

    /**
     * A model matching this prefix is mapped to MODEL_GLXSS by checkDeviceModel, so isModelGlxss
     * can also be true for it when deviceModelType holds that code.
     */
    public static boolean isModelM300() {
        if (Build.MODEL.startsWith(M300)) {
            return true;
        }
        return false;
    }

    public static boolean isModelC100() {
        if (AppComm.loginSettings.deviceModelType == MODEL_C100) {
            return true;
        }
        return false;
    }

    public static boolean isModelTopVision() {
        if (AppComm.loginSettings.deviceModelType == MODEL_TOP_VISION) {
            return true;
        }
        return false;
    }


    public static boolean isModelSFG_400() {
        if (AppComm.loginSettings.deviceModelType == MODEL_SFG_400) {
            return true;
        }
        return false;
    }

    /**
     * True for MODEL_SFG_400, MODEL_BT300 and MODEL_BT350 read from deviceModelType.
     */
    public static boolean isDualScreenGlass() {
        return AppComm.loginSettings.deviceModelType == MODEL_SFG_400
                || AppComm.loginSettings.deviceModelType == MODEL_BT300
                || AppComm.loginSettings.deviceModelType == MODEL_BT350;
    }

    public static boolean isModelTYJS() {
        if (AppComm.loginSettings.deviceModelType == MODEL_TYJS) {
            return true;
        }
        return false;
    }

    public static boolean isModelTYJS2() {
        if (AppComm.loginSettings.deviceModelType == MODEL_TYJS2) {
            return true;
        }
        return false;
    }

    public static boolean isMate10() {
        if (Build.MODEL.startsWith(MATE10)) {
            return true;
        }
        return false;
    }

    public static boolean isHonorV8() {
        if (Build.MODEL.startsWith(HONORV8)) {
            return true;
        }
        return false;
    }


    public static boolean isMate9Pro() {
        if (Build.MODEL.startsWith(HUAWEI_MATE9PRO)) {
            return true;
        }
        return false;
    }


    public static boolean isNexus6() {
        if (Build.MODEL.startsWith("Nexus 6")) {
            return true;
        }
        return false;
    }

    public static boolean isModelSumsung() {
        if (Build.MODEL.startsWith("SM")) {
            return true;
        }
        return false;
    }

    public static boolean isModelJIMO() {
        if (Build.MODEL.startsWith(JIMO)) {
            return true;
        }
        return false;
    }


    /**
     * True for BT300, BT350, XLOONG and G200 codes. This tests deviceModelType, while isModelG200
     * tests the model string.
     */
    public static boolean isTouchPadGlass() {
        if (AppComm.loginSettings.deviceModelType == MODEL_BT300 || AppComm.loginSettings.deviceModelType == MODEL_BT350
                || AppComm.loginSettings.deviceModelType == MODEL_XLOONG
                || AppComm.loginSettings.deviceModelType == MODEL_G200)
            return true;
        return false;
    }


    public static boolean isModelLenoveC220() {
        if (AppComm.loginSettings.deviceModelType == MODEL_LENOVE_C220) {
            return true;
        }
        return false;
    }

    /**
     * Exact match on device_mode, the same rule checkDeviceModel uses to assign MODEL_G200.
     */
    public static boolean isModelG200() {
        if (device_mode.equals(G200)) {
            return true;
        }
        return false;
    }

    public static boolean isModelBrirorioPDA() {
        if (Build.MODEL.startsWith(BRIRORIO)) {
            return true;
        }
        return false;
    }


    public static boolean isModelBRIRORIOTachograph() {
        if (Build.MODEL.startsWith(BRIRORIOTachograph)) {
            return true;
        }
        return false;
    }

    public static boolean isModelA01() {
        if (Build.MODEL.startsWith(A01)) {
            return true;
        }
        return false;
    }

    public static boolean isCyclops() {
        // Case-sensitive substring test, so "Cyclops" in upper case does not match.
        if (Build.MODEL.contains(CYCLOPS)) {
            return true;
        }
        return false;
    }


    /**
     * Branches are tested in order and the first match wins. GLXSS_PRO is checked before GLXSS, so
     * "GLXSS Pro 2" becomes MODEL_DEFAULT rather than MODEL_GLXSS. Both EMBT3C and EMBT3S give
     * MODEL_BT350.
     */
    public static int checkDeviceModel() {

        if (device_mode.startsWith(EMBT3C)) {
            DEVICE_MODEL = MODEL_BT350;
        } else if (device_mode.startsWith(EMBT3S)) {
            DEVICE_MODEL = MODEL_BT350;
        } else if (device_mode.startsWith(BERRY)) {
            DEVICE_MODEL = MODEL_XLOONG;
        } else if (device_mode.startsWith(GLXSS_PRO)) {
            DEVICE_MODEL = MODEL_DEFAULT;
        } else if (device_mode.startsWith(GLXSS) || device_mode.startsWith(BRIRORIO_GLXSS_ONE) || device_mode.startsWith(M300)) {
            DEVICE_MODEL = MODEL_GLXSS;
        } else if (device_mode.startsWith(C100)) {
            DEVICE_MODEL = MODEL_C100;
        } else if (device_mode.startsWith(REALWEAR)) {
            DEVICE_MODEL = MODEL_REALWEAR;
        } else if (device_mode.startsWith(M100)) {
            DEVICE_MODEL = MODEL_M100;
        } else if (device_mode.startsWith(MADGAZE)) {
            DEVICE_MODEL = MODEL_MADGAZE;
        } else if (device_mode.startsWith(XLOONG_SINGLE)) {
            DEVICE_MODEL = MODEL_XLOONG_SINGLE;
        } else if (device_mode.startsWith(TOP_VISION)) {
            DEVICE_MODEL = MODEL_TOP_VISION;
        } else if (device_mode.startsWith(HAN_LANG)) {
            DEVICE_MODEL = MODEL_HAN_LANG;
        } else if (device_mode.startsWith(AOSP)) {
            DEVICE_MODEL = MODEL_AOSP;
        } else if (device_mode.startsWith(TYJS1) || device_mode.startsWith(TYJS)) {
            DEVICE_MODEL = MODEL_TYJS;
        } else if (device_mode.startsWith(LENOVE_C220) || device_mode.startsWith(LENOVE_C220_Beta)) {
            DEVICE_MODEL = MODEL_LENOVE_C220;
        } else if (device_mode.startsWith(ROCK_CHIP)) {
            DEVICE_MODEL = MODEL_ROCK_CHIP;
        } else if (device_mode.startsWith(SFG_400) || device_mode.startsWith(SFG_400_BRIRORIO)) {
            DEVICE_MODEL = MODEL_SFG_400;
        } else if (device_mode.equals(TYJS_DevelopmentBoard2)) {
            DEVICE_MODEL = MODEL_TYJS2;
        } else if (device_mode.equals(G200)) {
            DEVICE_MODEL = MODEL_G200;
        } else if (device_mode.contains(CYCLOPS)) {
            DEVICE_MODEL = MODEL_CYCLOPS;
        } else if (device_mode.contains(JIMO)) {
            DEVICE_MODEL = MODEL_JIMO;
        } else {
            DEVICE_MODEL = MODEL_DEFAULT;
        }

        return DEVICE_MODEL;
    }
}
