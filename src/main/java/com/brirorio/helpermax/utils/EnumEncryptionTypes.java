/*
 * Encryption kinds, each tied to a numeric code as stored in an SFPX header byte. valueOf(int)
 * maps a code back to its constant and returns null for any unlisted code, such as 1.
 */
package com.brirorio.helpermax.utils;

public enum EnumEncryptionTypes {

	None(0), AES256(11), MD5(21) , RSA(31), Custom(255);

	private EnumEncryptionTypes(int state) {
		mState = state;
	}

	private int mState = 0;

	public int getState() {
		return mState;
	}

	public static EnumEncryptionTypes valueOf(int state) {
		switch (state) {
		case 0:
			return EnumEncryptionTypes.None;
		case 11:
			return EnumEncryptionTypes.AES256;
		case 21:
			return EnumEncryptionTypes.MD5;
		case 31:
			return EnumEncryptionTypes.RSA;
		case 255:
			return EnumEncryptionTypes.Custom;
		default:
			return null;
		}
		
	}

}
