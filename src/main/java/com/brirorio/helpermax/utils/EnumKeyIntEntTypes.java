/*
 * Hardware key codes as an enum with a reverse lookup. getState gives the int code, and
 * valueOf(int), which overloads the String valueOf every enum has, maps a code back to its
 * constant. An unlisted code such as 4 returns null, so callers must check for null before
 * switching on the result.
 */
package com.brirorio.helpermax.utils;

public enum EnumKeyIntEntTypes {

	// 电源键
	KEYCODE_POWER(26),

	KEYCODE_PTT(285),
	// 后六
	KEYCODE_F5(135),
	// SOS键
	KEYCODE_SOS(284),
	// 音量键-
	KEYCODE_VOLUME_DOWN(25),
	// 摄像键
	KEYCODE_CAMERA(27),
	
	// F3
	KEYCODE_F3(133),

	

	// 音量键+
	KEYCODE_VOLUME_UP(24);

	private EnumKeyIntEntTypes(int state) {
		mState = state;
	}

	private int mState = 0;

	public int getState() {
		return mState;
	}

	public static EnumKeyIntEntTypes valueOf(int state) {
		switch (state) {
		case 133:
			return EnumKeyIntEntTypes.KEYCODE_F3;
		case 135:
			return EnumKeyIntEntTypes.KEYCODE_F5;
		case 25:
			return EnumKeyIntEntTypes.KEYCODE_VOLUME_DOWN;
		case 24:
			return EnumKeyIntEntTypes.KEYCODE_VOLUME_UP;

		case 27:
			return EnumKeyIntEntTypes.KEYCODE_CAMERA;
		case 26:
			return EnumKeyIntEntTypes.KEYCODE_POWER;
		case 284:
			return EnumKeyIntEntTypes.KEYCODE_SOS;
		case 285:
			return EnumKeyIntEntTypes.KEYCODE_PTT;
		default:
			return null;
		}

	}

}
