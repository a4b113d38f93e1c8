/*
 * Groups a face count with four CameraFaceLoc slots and carries them between processes as a
 * Parcelable. The count goes into the parcel first. Each slot follows as a nested Parcelable, so
 * the slots travel as their own objects rather than as flattened ints. face_num and the slots are
 * set independently. Nothing here ties the count to how many slots are filled, and any slot may be
 * null.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraFdData implements Parcelable {

    private int face_num;

    private CameraFaceLoc cameraFaceLoc0;

    private CameraFaceLoc cameraFaceLoc1;

    private CameraFaceLoc cameraFaceLoc2;

    private CameraFaceLoc cameraFaceLoc3;

    /**
     * Keeps the given references as they are, nulls included, and stores face_num without checking
     * it against the slots.
     */
    public CameraFdData(int jface_num, CameraFaceLoc jCameraFaceLoc0, CameraFaceLoc jCameraFaceLoc1, CameraFaceLoc jCameraFaceLoc2, CameraFaceLoc jCameraFaceLoc3)
    {
        face_num        = jface_num;
        cameraFaceLoc0  = jCameraFaceLoc0;
        cameraFaceLoc1  = jCameraFaceLoc1;
        cameraFaceLoc2  = jCameraFaceLoc2;
        cameraFaceLoc3  = jCameraFaceLoc3;
    }

    public int getFace_num() {
        return face_num;
    }

    public void setFace_num(int face_num) {
        this.face_num = face_num;
    }

    public CameraFaceLoc getCameraFaceLoc0() {
        return cameraFaceLoc0;
    }

    public void setCameraFaceLoc0(CameraFaceLoc cameraFaceLoc0) {
        this.cameraFaceLoc0 = cameraFaceLoc0;
    }

    public CameraFaceLoc getCameraFaceLoc1() {
        return cameraFaceLoc1;
    }

    public void setCameraFaceLoc1(CameraFaceLoc cameraFaceLoc1) {
        this.cameraFaceLoc1 = cameraFaceLoc1;
    }

    public CameraFaceLoc getCameraFaceLoc2() {
        return cameraFaceLoc2;
    }

    public void setCameraFaceLoc2(CameraFaceLoc cameraFaceLoc2) {
        this.cameraFaceLoc2 = cameraFaceLoc2;
    }

    public CameraFaceLoc getCameraFaceLoc3() {
        return cameraFaceLoc3;
    }

    public void setCameraFaceLoc3(CameraFaceLoc cameraFaceLoc3) {
        this.cameraFaceLoc3 = cameraFaceLoc3;
    }

    @Override
    public String toString() {
        // Uses String.valueOf on each slot, so any null slot is printed as "null".
        return "CameraFdData{" +
                "face_num=" + face_num +
                ", cameraFaceLoc0=" + String.valueOf(cameraFaceLoc0) +
                ", cameraFaceLoc1=" + String.valueOf(cameraFaceLoc1) +
                ", cameraFaceLoc2=" + String.valueOf(cameraFaceLoc2) +
                ", cameraFaceLoc3=" + String.valueOf(cameraFaceLoc3) +
                '}';
    }

    /**
     * Returns 0, reporting no special content flags for this object.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * writeParcelable records each slot's class name before its contents and writes a null marker
     * for a null slot. This lets the receiver restore an empty slot as null. Slots go out in the
     * order 0 to 3 after face_num, and the Parcel constructor must read them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(face_num);
        dest.writeParcelable(cameraFaceLoc0, flags);
        dest.writeParcelable(cameraFaceLoc1, flags);
        dest.writeParcelable(cameraFaceLoc2, flags);
        dest.writeParcelable(cameraFaceLoc3, flags);
    }

    /**
     * readParcelable is given CameraFaceLoc's class loader so it can resolve the class named in
     * the parcel. A slot written as null comes back as null.
     */
    protected CameraFdData(Parcel in) {
        face_num = in.readInt();
        cameraFaceLoc0 = in.readParcelable(CameraFaceLoc.class.getClassLoader());
        cameraFaceLoc1 = in.readParcelable(CameraFaceLoc.class.getClassLoader());
        cameraFaceLoc2 = in.readParcelable(CameraFaceLoc.class.getClassLoader());
        cameraFaceLoc3 = in.readParcelable(CameraFaceLoc.class.getClassLoader());
    }

    /**
     * Rebuilds instances through the Parcel constructor, and newArray supplies an array of null
     * entries.
     */
    public static final Parcelable.Creator<CameraFdData> CREATOR = new Parcelable.Creator<CameraFdData>() {
        @Override
        public CameraFdData createFromParcel(Parcel source) {
            return new CameraFdData(source);
        }

        @Override
        public CameraFdData[] newArray(int size) {
            return new CameraFdData[size];
        }
    };



}
