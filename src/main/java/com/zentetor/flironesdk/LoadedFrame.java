/*
 * Opens a thermal image file through a native library and exposes its preview settings, rendering,
 * metadata and saving. The nested FlirImage holds the native image, and most of its work is sent
 * to one static single-thread executor, so calls from every instance run one at a time in
 * submission order. The outer class checks that the file exists and builds the FlirImage before
 * any other call. Saving applies the processor's palette and fusion mode, then writes the file,
 * all as one task on that executor.
 */
package com.zentetor.flironesdk;

import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Represents a loaded frame from a FFF image
 */
public class LoadedFrame extends Frame {

    /**
     * Maps a fusion-mode code to an image type: 0 gives thermal, 1 gives visible aligned, and any
     * other code, such as 4 or 6, gives blended MSX.
     */
    private RenderedImage.ImageType toRenderedImage(int i) {
        switch (i) {
            default:
                return RenderedImage.ImageType.BlendedMSXRGBA8888Image;
            case 0:
                return RenderedImage.ImageType.ThermalRGBA8888Image;
            case 1:
                return RenderedImage.ImageType.VisibleAlignedRGBA8888Image;
        }
    }

    /**
     * Reverse of toRenderedImage; any type other than thermal or visible aligned, including the
     * 14-bit and Kelvin types, becomes 4, the MSX mode.
     */
    private int toSpartacusImageType(RenderedImage.ImageType imageType) {
        switch (imageType) {
            case ThermalRGBA8888Image:
                return 0;
            case VisibleAlignedRGBA8888Image:
                return 1;
            default:
                return 4;
        }
    }

    /**
     * Reads the fusion mode on the executor and blocks for the result; if the task is interrupted
     * or fails, it prints the trace and returns null.
     */
    public RenderedImage.ImageType getPreviewImageType() {
        try {
            return toRenderedImage(flirImage.executorService.submit(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return flirImage.getFusionMode();
                }
            }).get());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public RenderedImage.Palette getPreviewPalette() {
        return flirImage.getPalette();
    }

    /**
     * The native-backed image; every method of this frame goes through it.
     */
    final FlirImage flirImage;

    /**
     * Constructor for {@code LoadedFrame} instances
     *
     * @param imageFile the FFF file
     */
    public LoadedFrame(File imageFile) {
        // The FlirImage constructor can still throw IllegalStateException if the file is not a
        // thermal image or the native load fails.
        if (!imageFile.exists())
            throw new RuntimeException("File " + imageFile.getAbsolutePath() + " does not exist.");
        Log.d("LoadedFrame", "preparing to make FlirImage");
        flirImage = new FlirImage(imageFile.getPath());
        Log.d("LoadedFrame", "made FlirImage");
    }

    /**
     * Runs on the native executor and blocks until the file is written. Errors are rethrown as an
     * IOException, so a failed save does not return normally.
     */
    @Override
    public void save(final File imageFile, final FrameProcessor frameProcessor) throws IOException {
        try {
            flirImage.executorService.submit(new Runnable() {
                @Override
                public void run() {
                    flirImage.setPalette(frameProcessor.activePalettePath);
                    // MSX is used when the processor asks for the blended type or asks for no
                    // type; otherwise only the first type its iterator yields decides the mode.
                    if (frameProcessor.getImageTypes().contains(RenderedImage.ImageType.BlendedMSXRGBA8888Image) || frameProcessor.getImageTypes().size() == 0) {
                        flirImage.setFusionMode(4);
                    } else {
                        flirImage.setFusionMode(toSpartacusImageType(frameProcessor.getImageTypes().iterator().next()));
                    }
                    // Runs after the palette and mode are set in the same task, so the written
                    // file carries both.
                    flirImage.save(imageFile.getPath());
                }
            }).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so callers can still see it.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Save interrupted: " + imageFile.getPath());
        } catch (ExecutionException e) {
            throw new IOException("Save failed: " + imageFile.getPath(), e);
        }
    }

    /**
     * Represents a loaded FFF image
     */
    static final class FlirImage {
        /**
         * Fusion-mode codes exchanged with setFusionMode and getFusionMode; save's default of 4 is
         * FUSION_MODE_MSX.
         */
        public static final int FUSION_MODE_DC = 1;
        public static final int FUSION_MODE_MSX = 4;
        public static final int FUSION_MODE_THERMAL = 0;
        public static final int FUSION_MODE_CNV = 6;
        /**
         * Static, so every FlirImage shares this one worker thread.
         */
        static ExecutorService executorService = Executors.newSingleThreadExecutor();
        static {
            // Runs once when the class is first used, before any native method is called.
            System.loadLibrary("systemimage");
        }

        private int mDisplayWidth;
        private int mDisplayHeight;
        private String mLoadedPath;
        private int originalPanX;
        private int originalPanY;
        private boolean panningActive;
        private int displayDpi;
        /**
         * Cleared to 0 by close; finalize only calls close while this is non-zero.
         */
        private long nativePointer = 0L;

        private boolean mOverlayEnabled = true;
        private boolean mHasUnsavedChanges = false;

        /**
         * Constructor for {@code FlirImage} instances
         *
         * @param path the path to the image file
         */
        public FlirImage(String path) throws IllegalStateException {
            // The static native check runs on the caller's thread before anything is queued on the
            // executor.
            if (!isImageIR(path)) {
                throw new IllegalStateException("File is not thermal image: " + path);
            }
            load(path);
        }

        /**
         * The path is stored before loading. A failed or interrupted native load fails the
         * constructor with an IllegalStateException.
         */
        private void load(final String path) {
            mLoadedPath = path;
            try {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(path);
                    }
                }).get();
            } catch (InterruptedException e) {
                throw new IllegalStateException("Image load interrupted: " + path, e);
            } catch (ExecutionException e) {
                throw new IllegalStateException("Image load failed: " + path, e);
            }
        }

        public String getLoadedFile() {
            return mLoadedPath;
        }

        public String getLoadedFilename() {
            // Splits on the first character of the platform separator, "/" by default:
            // "/sdcard/a.jpg" gives pos 7 and returns "a.jpg"; a path with no separator is
            // returned whole.
            int pos = mLoadedPath.lastIndexOf(String.valueOf(System.getProperty("file.separator", "/").charAt(0)));
            String filename = mLoadedPath;
            return pos >= 0 ? filename.substring(pos + 1, filename.length()) : filename;
        }

        public boolean isImageIR() {
            try {
                // Gives false when no path is stored or the native check throws.
                if (mLoadedPath != null && isImageIR(mLoadedPath))
                    return true;

            } catch (Exception ignore) {
            }
            return false;
        }

        /**
         * @return true if the image has changes that have not been saved
         */
        public boolean hasUnsavedChanges() {
            return mHasUnsavedChanges;
        }

        /**
         * @param enabled true to enable the overlay
         */
        public void setOverlayEnabled(boolean enabled) {
            mOverlayEnabled = enabled;
        }

        public RenderedImage render(final Frame frame, final RenderedImage.ImageType imageType) {
            try {
                // The palette ordinal is read inside the task, on the executor thread; an
                // interrupted or failed render is printed and null is returned.
                return executorService.submit(new Callable<RenderedImage>() {
                    @Override
                    public RenderedImage call() throws Exception {
                        return renderNative(frame, imageType.getValue(), getPalette().ordinal());
                    }
                }).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * @return the linear thermal 16-bit image in a byte[] wrapped in a {@code RenderedImage}
         */
        public RenderedImage getThermalLinearFlux14BitImage(Frame frame) {
            // Uses the ordinal of the image's current palette, with Iron as the fallback.
            return getThermalLinearFlux14BitImage(frame, getPalette().ordinal());
        }

        /**
         * @return Kelvin thermal byte[] wrapped in a {@code RenderedImage}
         */
        public RenderedImage getThermalRadiometricKelvinImage(Frame frame) {
            return getThermalRadiometricKelvinImage(frame, getPalette().ordinal());
        }

        public Date getImageCreationDate() {
            long secondsSinceEpoch = getImageCreationDateInfo();
            // A native value of 0 means no creation time; the file's modification time in
            // milliseconds is cut to whole seconds instead, so 1,500,123 ms becomes a Date of
            // 1,500,000 ms.
            if (secondsSinceEpoch == 0) {
                File imageFile = new File(mLoadedPath);
                secondsSinceEpoch = imageFile.lastModified() / 1000;
            }
            return new Date(secondsSinceEpoch * 1000L);
        }

        public RenderedImage.Palette getPalette() {
            // Matches the native palette name against each Palette's second constructor argument;
            // a name with no match falls back to Iron.
            RenderedImage.Palette palette = RenderedImage.Palette.get(getPaletteName());
            return palette != null ? palette : RenderedImage.Palette.Iron;
        }

        public void rotate(int degrees) {
            // Accepts any multiple of 90, including 0 and negative values such as -90; 45 throws
            // before anything is marked as changed.
            if (degrees % 90 != 0)
                throw new IllegalArgumentException("Can only rotate in 90 degree steps");
            mHasUnsavedChanges = true;
            rotateImage(degrees);
        }

        public Location getLocation() {
            // Latitude and longitude stay at their default of 0 when the file has no GPS tags or
            // its EXIF data cannot be read.
            Location location = new Location("FLIR");
            try {
                ExifInterface exifInterface = new ExifInterface(getLoadedFile());
                float[] latAndLong = new float[2];
                if (exifInterface.getLatLong(latAndLong)) {
                    location.setLatitude((double) latAndLong[0]);
                    location.setLongitude((double) latAndLong[1]);
                }
            } catch (IOException e) {
                System.err.println("Failed to load exif data, " + e.getMessage());
            }
            return location;
        }

        private static final Bitmap jCreateBitmap(int width, int height, int format) {
            // Format 8888 gives ARGB_8888; 565 and any other value give RGB_565.
            if (format == 8888) {
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else if (format == 565) {
                return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
            return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }

        public void movePanning(int delta) {
            // The first call records the starting pan; later calls offset from that start, not
            // from the last position.
            if (!panningActive) {
                panningActive = true;
                originalPanX = getPanX();
                originalPanY = getPanY();
            }
            // The axis with the larger starting offset moves, and a tie moves Y. From a start of
            // (10, 3), delta 5 gives (15, 3), and a later delta 8 gives (18, 3), not (23, 3).
            boolean panningIsInX = Math.abs(originalPanX) > Math.abs(originalPanY);
            int panX = originalPanX;
            int panY = originalPanY;
            if (panningIsInX) {
                panX += delta;
            } else {
                panY += delta;
            }
            setPanning(panX, panY);
            mHasUnsavedChanges = true;
        }

        public boolean isProfessional() {
            String serial = getCameraSerialNumber();
            boolean isRightWidth = getRawIRWidth() >= 480;
            // Needs a raw IR width of at least 480 and a serial that starts with one of the three
            // listed prefixes.
            return isRightWidth && (serial.startsWith("F07") || serial.startsWith("F09") || serial.startsWith("F13"));
        }

        public void close() {
            try {
                // Waits for the native cleanup on the executor; the pointer is set to 0 afterwards
                // even if cleanup failed.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        cleanupNative(nativePointer);
                    }
                }).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            nativePointer = 0;
        }

        @Override
        public void finalize() throws Throwable {
            super.finalize();
            // After an explicit close the pointer is 0, so the finalizer does not clean up a
            // second time.
            if (nativePointer != 0) {
                close();
            }
        }

        protected native void loadImage(String path);

        private native void cleanupNative(long nativePointer);

        protected native RenderedImage renderNative(Frame frame, int imageType, int palette);

        public native RenderedImage getThermalLinearFlux14BitImage(final Frame frame, int palette);

        public native RenderedImage getThermalRadiometricKelvinImage(Frame frame, int palette);

        protected native void rotateImage(int degrees);

        protected native byte[] nativeGetSpanColor();

        public native double getEmissivity();

        public native boolean isImageUnstable();

        public native String getCameraSerialNumber();

        public native int getVisualWidth();

        public native int getVisualHeight();

        public native int getRawIRWidth();

        public native int getRawIRHeight();

        protected native int getImageCreationDateInfo();

        public native int getRenderedWidth();

        public native int getRenderedHeight();

        public native void setFusionMode(int representedImageType);

        public native int getFusionMode();

        public native void setPanning(int docX, int docY);

        public native int getPanX();

        public native int getPanY();

        public native void setPalette(String apiPath);

        public native String getPaletteName();

        public native void save(String path);

        /**
         * Static synchronized locks on the class object, which is separate from the executor's
         * ordering; the constructor calls it without the executor.
         */
        public native static synchronized boolean isImageIR(String path);
    }
}
