/*
 * Holds a display's width, height, bopen flag, luminace and rollover values and carries them
 * across Android Parcel boundaries. writeToParcel writes the five fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so adding or
 * reordering a field means changing both together.
 */
package com.selvovel.glass3.sdk.lcd;

import android.os.Parcel;
import android.os.Parcelable;

public class LCDInfo implements Parcelable {
    public int width;
    public int height;
    public boolean bopen;
    public int luminace;
    public int rollover;

    public LCDInfo(int width, int height, boolean bopen, int luminace, int rollover) {
        this.width = width;
        this.height = height;
        this.bopen = bopen;
        this.luminace = luminace;
        this.rollover = rollover;
    }

    @Override
    public String toString() {
        return "LCDInfo{" +
                "width=" + width +
                ", height=" + height +
                ", bopen=" + bopen +
                ", luminace=" + luminace +
                ", rollover=" + rollover +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // The boolean goes in as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.bopen ? (byte) 1 : (byte) 0);
        dest.writeInt(this.luminace);
        dest.writeInt(this.rollover);
    }

    /**
     * Each read must match writeToParcel's order, or every later field would get the wrong value.
     */
    protected LCDInfo(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.bopen = in.readByte() != 0;
        this.luminace = in.readInt();
        this.rollover = in.readInt();
    }

    public static final Parcelable.Creator<LCDInfo> CREATOR = new Parcelable.Creator<LCDInfo>() {
        @Override
        public LCDInfo createFromParcel(Parcel source) {
            return new LCDInfo(source);
        }

        @Override
        public LCDInfo[] newArray(int size) {
            // Only allocates the array; its slots start as null.
            return new LCDInfo[size];
        }
    };
}
