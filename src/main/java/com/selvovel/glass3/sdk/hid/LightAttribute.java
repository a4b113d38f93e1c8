/*
 * Holds a status, an enable flag and a chip id and marshals them as a Parcelable whose layout is
 * an int, a flag byte and a long, in that order.
 */
package com.selvovel.glass3.sdk.hid;

import android.os.Parcel;
import android.os.Parcelable;

public class LightAttribute implements Parcelable {

	/**
	 * 状态
	 */
	public int status;
	/**
	 * 是否打开(0-不打开,1-打开)
	 */
	public boolean bopen;
	public long chipId;

	public LightAttribute(int status, boolean bopen, long chipId) {
		this.status = status;
		this.bopen = bopen;
		this.chipId = chipId;
	}

	@Override
	public String toString() {
		return "LightAttribute{" +
				"status=" + status +
				", bopen=" + bopen +
				", chipId=" + chipId +
				'}';
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.status);
		// True is written as 1 and false as 0; the reader treats any nonzero byte as true.
		dest.writeByte(this.bopen ? (byte) 1 : (byte) 0);
		dest.writeLong(this.chipId);
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, so the two methods change
	 * together.
	 */
	protected LightAttribute(Parcel in) {
		this.status = in.readInt();
		this.bopen = in.readByte() != 0;
		this.chipId = in.readLong();
	}

	public static final Creator<LightAttribute> CREATOR = new Creator<LightAttribute>() {
		@Override
		public LightAttribute createFromParcel(Parcel source) {
			return new LightAttribute(source);
		}

		@Override
		public LightAttribute[] newArray(int size) {
			return new LightAttribute[size];
		}
	};
}
