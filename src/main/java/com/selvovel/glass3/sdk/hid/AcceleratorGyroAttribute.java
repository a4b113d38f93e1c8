/*
 * Holds the accelerometer and gyroscope status values, enable flags, range parameters and a chip
 * id, and carries them across processes as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order, because the fields are read back by position.
 */
package com.selvovel.glass3.sdk.hid;

import android.os.Parcel;
import android.os.Parcelable;

public class AcceleratorGyroAttribute implements Parcelable {


	/**
	 * 加速度传感器数据状态
	 */
	public int accStatus;
	/**
	 * 加速度计是否打开(0-不打开,1-打开)
	 */
	public boolean accBopen;
	/**
	 * 加速度计量程参数
	 */
	public int accFsr;
	/**
	 * 陀螺仪数据状态
	 */
	public int gyroStatus;
	/**
	 * 陀螺仪是否打开(0-不打开,1-打开)
	 */
	public boolean gyroBopen;
	/**
	 * 陀螺仪量程参数
	 */
	public int gyroFsr;
	public long chipId;

	public AcceleratorGyroAttribute(int accStatus, boolean accBopen, int accFsr, int gyroStatus, boolean gyroBopen, int gyroFsr, long chipId) {
		this.accStatus = accStatus;
		this.accBopen = accBopen;
		this.accFsr = accFsr;
		this.gyroStatus = gyroStatus;
		this.gyroBopen = gyroBopen;
		this.gyroFsr = gyroFsr;
		this.chipId = chipId;
	}

	@Override
	public String toString() {
		return "AcceleratorGyroAttribute{" +
				"accStatus=" + accStatus +
				", accBopen=" + accBopen +
				", accFsr=" + accFsr +
				", gyroStatus=" + gyroStatus +
				", gyroBopen=" + gyroBopen +
				", gyroFsr=" + gyroFsr +
				", chipId=" + chipId +
				'}';
	}


	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.accStatus);
		// Each boolean travels as one byte, 1 or 0, and the reader treats any nonzero byte as
		// true.
		dest.writeByte(this.accBopen ? (byte) 1 : (byte) 0);
		dest.writeInt(this.accFsr);
		dest.writeInt(this.gyroStatus);
		dest.writeByte(this.gyroBopen ? (byte) 1 : (byte) 0);
		dest.writeInt(this.gyroFsr);
		dest.writeLong(this.chipId);
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	protected AcceleratorGyroAttribute(Parcel in) {
		this.accStatus = in.readInt();
		this.accBopen = in.readByte() != 0;
		this.accFsr = in.readInt();
		this.gyroStatus = in.readInt();
		this.gyroBopen = in.readByte() != 0;
		this.gyroFsr = in.readInt();
		this.chipId = in.readLong();
	}

	/**
	 * Used by the Parcel machinery to rebuild single instances and typed arrays; newArray returns
	 * an array whose slots are all null.
	 */
	public static final Creator<AcceleratorGyroAttribute> CREATOR = new Creator<AcceleratorGyroAttribute>() {
		@Override
		public AcceleratorGyroAttribute createFromParcel(Parcel source) {
			return new AcceleratorGyroAttribute(source);
		}

		@Override
		public AcceleratorGyroAttribute[] newArray(int size) {
			return new AcceleratorGyroAttribute[size];
		}
	};
}
