/*
 * Key code constants held as plain static ints, with the same values as the EnumKeyIntEntTypes
 * enum; 24 to 27, 133 and 135 equal the Android KeyEvent codes.
 */
package com.brirorio.helpermax.keys;

public class EnumKeyIntEntType {
    // 电源键
    public static int KEYCODE_POWER = 26;
    // 对讲键
    public static int KEYCODE_PTT = 285;

    // 后六
    public static int KEYCODE_F5 = 135;
    // SOS键
    public static int KEYCODE_SOS = 284;
    // 音量键-
    public static int KEYCODE_VOLUME_DOWN = 25;
    // 摄像键
    public static int KEYCODE_CAMERA = 27;

    // 前七键PC盖上键 Softkey_Left
    public static int KEYCODE_F3 = 133;

    // 音量键+
    public static int KEYCODE_VOLUME_UP = 24;
}
