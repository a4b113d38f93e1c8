/*
 * Value object for camera capture settings: frame size, frame format, fps range and bandwidth
 * factor, defaulting to 1280x720, format 4, 1 to 60 fps and 1.0. It can travel through a Parcel
 * and compares by value, which CameraClient uses to skip settings that haven't changed.
 * CameraClient keeps a single instance and overwrites its fields in place with setSrcParameter.
 */
package com.serenegiant.usb;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraParameter implements Parcelable {

	private int frameWidth = 1280;
	private int frameHeight = 720;
	private int frameFormat = 4;
	private int minFps = 1;
	private int maxFps = 60;
	private float bandwidthFactor = 1.0f;

	public CameraParameter() {

	}

	/**
	 * Fields not passed here keep their defaults: format 4, 1 to 60 fps, factor 1.0.
	 */
	public CameraParameter(int frameWidth, int frameHeight) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	public CameraParameter(int frameWidth, int frameHeight, int frameFormat) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameFormat = frameFormat;
	}

	public CameraParameter(int frameWidth, int frameHeight, int frameFormat, int minFps, int maxFps, float bandwidthFactor) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameFormat = frameFormat;
		this.minFps = minFps;
		this.maxFps = maxFps;
		this.bandwidthFactor = bandwidthFactor;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; changing one order without the
	 * other shifts every following value.
	 */
	protected CameraParameter(Parcel in) {
		frameWidth = in.readInt();
		frameHeight = in.readInt();
		frameFormat = in.readInt();
		minFps = in.readInt();
		maxFps = in.readInt();
		bandwidthFactor = in.readFloat();
	}

	/**
	 * Copies all six fields into a new independent object.
	 */
	public CameraParameter(CameraParameter src) {
		frameWidth = src.getFrameWidth();
		frameHeight = src.getFrameHeight();
		frameFormat = src.getFrameFormat();
		minFps = src.getMinFps();
		maxFps = src.getMaxFps();
		bandwidthFactor = src.getBandwidthFactor();
	}

	// 2. 实现 writeToParcel 方法，将对象序列化为一个Parcel对象
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(frameWidth);
		dest.writeInt(frameHeight);
		dest.writeInt(frameFormat);
		dest.writeInt(minFps);
		dest.writeInt(maxFps);
		dest.writeFloat(bandwidthFactor);
	}

	// 3. 实现 Parcelable.Creator
	public static final Parcelable.Creator<CameraParameter> CREATOR = new Creator<CameraParameter>() {

		@Override
		public CameraParameter createFromParcel(Parcel source) {
			return new CameraParameter(source);
		}

		@Override
		public CameraParameter[] newArray(int size) {
			return new CameraParameter[size];
		}
	};

	// 4. 实现 描述内容方法
	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * A null source is ignored and leaves every field unchanged; otherwise all six fields are
	 * overwritten, keeping this instance's identity.
	 */
	public void setSrcParameter(CameraParameter src) {
		if (src != null) {
			frameWidth = src.getFrameWidth();
			frameHeight = src.getFrameHeight();
			frameFormat = src.getFrameFormat();
			minFps = src.getMinFps();
			maxFps = src.getMaxFps();
			bandwidthFactor = src.getBandwidthFactor();
		}
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}

	public int getFrameFormat() {
		return frameFormat;
	}

	public void setFrameFormat(int frameFormat) {
		this.frameFormat = frameFormat;
	}

	public int getMinFps() {
		return minFps;
	}

	public void setMinFps(int minFps) {
		this.minFps = minFps;
	}

	public int getMaxFps() {
		return maxFps;
	}

	public void setMaxFps(int maxFps) {
		this.maxFps = maxFps;
	}

	public float getBandwidthFactor() {
		return bandwidthFactor;
	}

	public void setBandwidthFactor(float bandwidthFactor) {
		this.bandwidthFactor = bandwidthFactor;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CameraParameter)) return false;

		CameraParameter that = (CameraParameter) o;

		if (frameWidth != that.frameWidth) return false;
		if (frameHeight != that.frameHeight) return false;
		if (frameFormat != that.frameFormat) return false;
		if (minFps != that.minFps) return false;
		if (maxFps != that.maxFps) return false;
		// Float.compare treats two NaN factors as equal and tells 0.0 and -0.0 apart, unlike ==.
		return Float.compare(that.bandwidthFactor, bandwidthFactor) == 0;
	}

	@Override
	public int hashCode() {
		// Combines fields with the usual 31 multiplier and int overflow wraps silently; for the
		// defaults the first steps give 1280, 40400, then 1252404.
		int result = frameWidth;
		result = 31 * result + frameHeight;
		result = 31 * result + frameFormat;
		result = 31 * result + minFps;
		result = 31 * result + maxFps;
		// Because -0.0f != +0.0f is false, both zeros hash to 0; that still satisfies the
		// contract, since unequal objects may share a hash.
		result = 31 * result + (bandwidthFactor != +0.0f ? Float.floatToIntBits(bandwidthFactor) : 0);
		return result;
	}
}
