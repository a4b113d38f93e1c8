package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One detected face rectangle, in preview pixels, as carried inside CameraFdData.
 */
public class CameraFaceLoc implements Parcelable {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public CameraFaceLoc(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    protected CameraFaceLoc(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    @Override
    public String toString() {
        return "CameraFaceLoc{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
    }

    public static final Parcelable.Creator<CameraFaceLoc> CREATOR = new Parcelable.Creator<CameraFaceLoc>() {
        @Override
        public CameraFaceLoc createFromParcel(Parcel source) {
            return new CameraFaceLoc(source);
        }

        @Override
        public CameraFaceLoc[] newArray(int size) {
            return new CameraFaceLoc[size];
        }
    };
}
