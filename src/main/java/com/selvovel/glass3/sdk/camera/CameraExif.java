/*
 * Bundles three integer values, set by the constructor or the setters, and moves them between
 * processes as a Parcelable. The parcel holds three ints in a fixed order, and toString prints the
 * values in hexadecimal.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraExif implements Parcelable {

    private int fNumber_x10;

    private int iOSpeedRatings;

    private int capExposureTime_us;

    /**
     * Stores the arguments unchanged, with no range or sign check.
     */
    public CameraExif(int jFNumber_x10, int jISOSpeedRatings, int jCapExposureTime_us)
    {
        fNumber_x10         = jFNumber_x10;
        iOSpeedRatings      = jISOSpeedRatings;
        capExposureTime_us  = jCapExposureTime_us;
    }

    @Override
    public String toString()
    {
        // Prints in hexadecimal without a prefix, so an iOSpeedRatings of 100 appears as
        // iOSpeedRatings=64.
        String s =
                "fNumber_x10="         + Integer.toHexString(fNumber_x10) + ",\n" +
                "iOSpeedRatings="      + Integer.toHexString(iOSpeedRatings) + ",\n" +
                "capExposureTime_us="  + Integer.toHexString(capExposureTime_us);
        return s;
    }

    public int getfNumber_x10() {
        return fNumber_x10;
    }

    public void setfNumber_x10(int fNumber_x10) {
        this.fNumber_x10 = fNumber_x10;
    }

    public int getiOSpeedRatings() {
        return iOSpeedRatings;
    }

    public void setiOSpeedRatings(int iOSpeedRatings) {
        this.iOSpeedRatings = iOSpeedRatings;
    }

    public int getCapExposureTime_us() {
        return capExposureTime_us;
    }

    public void setCapExposureTime_us(int capExposureTime_us) {
        this.capExposureTime_us = capExposureTime_us;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes fNumber_x10, iOSpeedRatings and capExposureTime_us in that order. Ints carry no names
     * in a parcel, so the Parcel constructor must read them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fNumber_x10);
        dest.writeInt(iOSpeedRatings);
        dest.writeInt(capExposureTime_us);
    }

    /**
     * Mirrors the order used by writeToParcel; CREATOR calls it when unparceling.
     */
    protected CameraExif(Parcel in) {
        fNumber_x10 = in.readInt();
        iOSpeedRatings = in.readInt();
        capExposureTime_us = in.readInt();
    }

    /**
     * Framework entry point for unparceling, which delegates to the Parcel constructor and makes
     * arrays of null entries.
     */
    public static final Parcelable.Creator<CameraExif> CREATOR = new Parcelable.Creator<CameraExif>() {
        @Override
        public CameraExif createFromParcel(Parcel source) {
            return new CameraExif(source);
        }

        @Override
        public CameraExif[] newArray(int size) {
            return new CameraExif[size];
        }
    };
}
