/*
 * Holds a status, an enable flag and a chip id and passes them between processes as a Parcelable.
 * The Parcel layout is an int, one byte for the flag and a long, and it is read back in that same
 * order.
 */
package com.selvovel.glass3.sdk.hid;

import android.os.Parcel;
import android.os.Parcelable;

public class CompassAttribute implements Parcelable {

	/**
	 * 状态
	 */
	public int status;
	/**
	 * 是否打开(0-不打开,1-打开)
	 */
	public boolean bopen;
	public long chipId;

	public CompassAttribute(int status, boolean bopen, long chipId) {
		this.status = status;
		this.bopen = bopen;
		this.chipId = chipId;
	}

	@Override
	public String toString() {
		return "CompassAttribute{" +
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
		// True is written as 1 and false as 0; reading accepts any nonzero byte as true.
		dest.writeByte(this.bopen ? (byte) 1 : (byte) 0);
		dest.writeLong(this.chipId);
	}

	/**
	 * Must read int, byte, long in the order writeToParcel writes them.
	 */
	protected CompassAttribute(Parcel in) {
		this.status = in.readInt();
		this.bopen = in.readByte() != 0;
		this.chipId = in.readLong();
	}

	public static final Creator<CompassAttribute> CREATOR = new Creator<CompassAttribute>() {
		@Override
		public CompassAttribute createFromParcel(Parcel source) {
			return new CompassAttribute(source);
		}

		@Override
		public CompassAttribute[] newArray(int size) {
			return new CompassAttribute[size];
		}
	};
}
