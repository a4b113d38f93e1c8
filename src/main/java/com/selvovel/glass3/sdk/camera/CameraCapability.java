/*
 * Holds thirteen integer camera capability values and carries them between processes as a
 * Parcelable. Values come in through the positional constructor, through the setters, or through
 * the Parcel constructor that CREATOR calls. writeToParcel and the Parcel constructor move the
 * values as a flat run of ints in one fixed order, so the two must always be edited together.
 * toString prints every value in hexadecimal, and no value is range-checked anywhere.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraCapability implements Parcelable {
    /**
     * Fields are declared in the same order that writeToParcel writes them and the Parcel
     * constructor reads them. That read and write order, not this declaration, defines the parcel
     * layout.
     */
    private int antibanding;
    private int auto_focus_mode;
    private int auto_exposure_mode;
    private int wb_mode;
    private int max_focus_areas;
    private int max_detected_faces;
    private int max_metering_areas;
    private int ae_lock;
    private int awb_lock;
    private int af_lock;
    private int zoom;
    private int video_stabilization;
    private int video_snapshot;

    /**
     * Leaves every field at 0, so callers must fill in values through the setters.
     */
    public CameraCapability()
    {

    }

    /**
     * The parameter order differs from the field and parcel order: the three lock values follow
     * jantibanding, and jzoom comes last. Callers must follow this parameter list. Two swapped
     * ints still compile and would store values in the wrong fields.
     */
    public CameraCapability(
            int jantibanding,
            int jae_lock,
            int jaf_lock,
            int jawb_lock,
            int jauto_focus_mode,
            int jauto_exposure_mode,
            int jmax_detected_faces,
            int jmax_focus_areas,
            int jmax_metering_areas,
            int jwb_mode,
            int jvideo_snapshot,
            int jvideo_stabilization,
            int jzoom
            )
    {
        antibanding             = jantibanding;
        auto_exposure_mode      = jauto_exposure_mode;
        auto_focus_mode         = jauto_focus_mode;
        wb_mode                 = jwb_mode;
        max_detected_faces      = jmax_detected_faces;
        max_focus_areas         = jmax_focus_areas;
        max_metering_areas      = jmax_metering_areas;

        ae_lock                 = jae_lock;
        awb_lock                = jawb_lock;
        af_lock                 = jaf_lock;
        zoom                    = jzoom;
        video_snapshot          = jvideo_snapshot;
        video_stabilization     = jvideo_stabilization;
    }

    @Override
    public String toString()
    {
        // Each value goes through Integer.toHexString with no 0x prefix, so a zoom of 16 prints as
        // zoom=10 and -1 prints as ffffffff. Entries are separated by a comma and a newline, with
        // none after the last.
        String s =
                "antibanding="+ Integer.toHexString(antibanding)+",\n"+
                "auto_focus_mode="+ Integer.toHexString(auto_focus_mode)+",\n"+
                "auto_exposure_mode="+ Integer.toHexString(auto_exposure_mode)+",\n"+
                "wb_mode="+ Integer.toHexString(wb_mode)+",\n"+
                "max_focus_areas="+ Integer.toHexString(max_focus_areas)+",\n"+
                "max_detected_faces="+ Integer.toHexString(max_detected_faces)+",\n"+
                "max_metering_areas="+ Integer.toHexString(max_metering_areas)+",\n"+
                "ae_lock="+ Integer.toHexString(ae_lock)+",\n"+
                "awb_lock="+ Integer.toHexString(awb_lock)+",\n"+
                "af_lock="+ Integer.toHexString(af_lock)+",\n"+
                "zoom="+ Integer.toHexString(zoom)+",\n"+
                "video_stabilization="+ Integer.toHexString(video_stabilization)+",\n"+
                "video_snapshot=" + Integer.toHexString(video_snapshot);
        return s;
    }

        public int getAntibanding() {
        return antibanding;
    }

    public void setAntibanding(int antibanding) {
        this.antibanding = antibanding;
    }

    public int getAuto_focus_mode() {
        return auto_focus_mode;
    }

    public void setAuto_focus_mode(int auto_focus_mode) {
        this.auto_focus_mode = auto_focus_mode;
    }

    public int getAuto_exposure_mode() {
        return auto_exposure_mode;
    }

    public void setAuto_exposure_mode(int auto_exposure_mode) {
        this.auto_exposure_mode = auto_exposure_mode;
    }

    public int getWb_mode() {
        return wb_mode;
    }

    public void setWb_mode(int wb_mode) {
        this.wb_mode = wb_mode;
    }

    public int getMax_focus_areas() {
        return max_focus_areas;
    }

    public void setMax_focus_areas(int max_focus_areas) {
        this.max_focus_areas = max_focus_areas;
    }

    public int getMax_detected_faces() {
        return max_detected_faces;
    }

    public void setMax_detected_faces(int max_detected_faces) {
        this.max_detected_faces = max_detected_faces;
    }

    public int getMax_metering_areas() {
        return max_metering_areas;
    }

    public void setMax_metering_areas(int max_metering_areas) {
        this.max_metering_areas = max_metering_areas;
    }

    public int getAe_lock() {
        return ae_lock;
    }

    public void setAe_lock(int ae_lock) {
        this.ae_lock = ae_lock;
    }

    public int getAwb_lock() {
        return awb_lock;
    }

    public void setAwb_lock(int awb_lock) {
        this.awb_lock = awb_lock;
    }

    public int getAf_lock() {
        return af_lock;
    }

    public void setAf_lock(int af_lock) {
        this.af_lock = af_lock;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getVideo_stabilization() {
        return video_stabilization;
    }

    public void setVideo_stabilization(int video_stabilization) {
        this.video_stabilization = video_stabilization;
    }

    public int getVideo_snapshot() {
        return video_snapshot;
    }

    public void setVideo_snapshot(int video_snapshot) {
        this.video_snapshot = video_snapshot;
    }

    /**
     * Returns 0 because the parcel holds only plain ints and carries no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the thirteen ints in a fixed sequence and ignores flags. The Parcel constructor reads
     * them back purely by position. Adding, removing or reordering a write here without the
     * matching read change shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(antibanding);
        dest.writeInt(auto_focus_mode);
        dest.writeInt(auto_exposure_mode);
        dest.writeInt(wb_mode);
        dest.writeInt(max_focus_areas);
        dest.writeInt(max_detected_faces);
        dest.writeInt(max_metering_areas);
        dest.writeInt(ae_lock);
        dest.writeInt(awb_lock);
        dest.writeInt(af_lock);
        dest.writeInt(zoom);
        dest.writeInt(video_stabilization);
        dest.writeInt(video_snapshot);
    }

    /**
     * Reads the ints in exactly the order writeToParcel writes them. Because it is protected, code
     * outside the package and subclasses reaches it through CREATOR.
     */
    protected CameraCapability(Parcel in) {
        antibanding = in.readInt();
        auto_focus_mode = in.readInt();
        auto_exposure_mode = in.readInt();
        wb_mode = in.readInt();
        max_focus_areas = in.readInt();
        max_detected_faces = in.readInt();
        max_metering_areas = in.readInt();
        ae_lock = in.readInt();
        awb_lock = in.readInt();
        af_lock = in.readInt();
        zoom = in.readInt();
        video_stabilization = in.readInt();
        video_snapshot = in.readInt();
    }

    /**
     * The framework looks up this static CREATOR field by name to rebuild instances from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<CameraCapability> CREATOR = new Parcelable.Creator<CameraCapability>() {
        @Override
        public CameraCapability createFromParcel(Parcel source) {
            return new CameraCapability(source);
        }

        @Override
        public CameraCapability[] newArray(int size) {
            return new CameraCapability[size];
        }
    };
}
