/*
 * Content kinds of an SFPX file as read from header byte 4, each with a numeric code. valueOf(int)
 * maps a code to its constant and returns null for unlisted codes, for example 7, which falls
 * between Pptx and Mix.
 */
package com.brirorio.helpermax.utils;

public enum EnumSfpxContentTypes {

	None(0), Mp4(1), Wmv(2), Png(3), Jpg(4), Ppt(5), Pptx(6), Mix(99);

	private EnumSfpxContentTypes(int state) {
		mState = state;
	}

	private int mState = 0;

	public int getState() {
		return mState;
	}

	public static EnumSfpxContentTypes valueOf(int state) {
		switch (state) {
		case 0:
			return EnumSfpxContentTypes.None;
		case 1:
			return EnumSfpxContentTypes.Mp4;
		case 2:
			return EnumSfpxContentTypes.Wmv;
		case 3:
			return EnumSfpxContentTypes.Png;
		case 4:
			return EnumSfpxContentTypes.Jpg;
		case 5:
			return EnumSfpxContentTypes.Ppt;
		case 6:
			return EnumSfpxContentTypes.Pptx;
		case 99 :
			return EnumSfpxContentTypes.Mix;
		default:
			return null;
		}
		
	}

}
