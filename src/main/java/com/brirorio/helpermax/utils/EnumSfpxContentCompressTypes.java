package com.brirorio.helpermax.utils;

/**
 * Compression of the content of an SFPX file (head byte 11).
 */
public enum EnumSfpxContentCompressTypes {

	None(0), Zip(1);

	private EnumSfpxContentCompressTypes(int state) {
		mState = state;
	}

	private int mState = 0;

	public int getState() {
		return mState;
	}

	public static EnumSfpxContentCompressTypes valueOf(int state) {
		switch (state) {
		case 0:
			return EnumSfpxContentCompressTypes.None;
		case 1:
			return EnumSfpxContentCompressTypes.Zip;
		default:
			return null;
		}
	}

}
