/*
 * Holds one image produced for a frame: the pixel buffer, its size, type, palette, emissivity and
 * source frame, and turns it into an Android Bitmap. Conversion depends on the type: RGBA and
 * colorized data are copied as they are, JPEG data is decoded, YUV data is converted in parallel
 * on a shared static pool, and 16-bit thermal data becomes grayscale. ImageType maps the byte
 * codes used with the native renderer to types, and Palette maps palette names to constants whose
 * ordinals are passed to and from native code.
 */
package com.zentetor.flironesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Represents a rendered Image from the Flir One
 * Note: Do not construct a {@code RenderedImage} yourself
 */
public class RenderedImage {
	
    private float emissivity = 0;
    /**
     * The layout depends on imageType: 4 bytes per pixel for RGBA, 3 for YUV, 2 little-endian
     * bytes for thermal values, or encoded JPEG bytes.
     */
    byte[] pixelData;
    private final Palette palette;
    private final int width;
    private final int height;
    private ImageType imageType;
    private Frame rawFrame;
    
    public Frame getFrame() {
        return rawFrame;
    }
    
    public ImageType imageType() {
        return imageType;
    }
    
    public Palette palette() {
        return palette;
    }
    
    public float emissivity() {
        return emissivity;
    }
    
    private RenderedImage() {
        width = 0;
        height = 0;
        palette = null;
    }

    RenderedImage(int width, int height, byte[] pixelData, ImageType imageType, float emissivity, int paletteOrdinal, Frame originalFrame) {
        this.width = width;
        this.height = height;
        this.pixelData = pixelData;
        this.imageType = imageType;
        this.emissivity = emissivity;
        // An ordinal outside the Palette range gives a null palette: -1 gives null, and 0 gives
        // Iron.
        if (paletteOrdinal >= 0 && paletteOrdinal < Palette.values().length) {
            this.palette = Palette.values()[paletteOrdinal];
        } else {
            this.palette = null;
        }
        this.rawFrame = originalFrame;
    }

    private RenderedImage(int width, int height, byte[] pixelData, byte frameTypeValue, float emissivity, int paletteOrdinal, Frame originalFrame) {
        // An unknown type code gives a null imageType, after ImageType.get logs a warning.
        this(width, height, pixelData, ImageType.get(frameTypeValue), emissivity, paletteOrdinal, originalFrame);
    }

    /**
     * @return the width of the image
     */
    public int width() {
        return width;
    }

    /**
     * @return the height of the image
     */
    public int height() {
        return height;
    }

    /**
     * @return the pixel data as a byte array
     */
    public byte[] pixelData() {
        return pixelData;
    }

    /**
     * @return the pixel data read as little-endian 16-bit values
     */
    public short[] thermalPixelData() {
    	byte [] data = pixelData;
    	short shorts[] = new short[data.length/2];
    	// Pairs of bytes are read low byte first, so 0x34, 0x12 gives 0x1234; a trailing odd byte
    	// is dropped.
    	ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
    	return shorts;
    }
    
    /**
     * @return the pixel values as unsigned 16-bit values in an int array
     */
    public int[] thermalPixelValues() {
    	short shorts[] = thermalPixelData();
    	int ints[] = new int[shorts.length];

    	for(int i = shorts.length - 1; i >= 0; i--) { 
    		// The mask reads each value as unsigned, so a short of -1 becomes 65535.
    		ints[i] = (int)(shorts[i] & 0xFFFF);
    	}
    	
    	return ints;
    }

    /**
     * Copies the {@code RenderedImage} data into a bitmap object, throws {@code IllegalArgumentException}
     * if the image does not fit
     *
     * @param bitmap the bitmap object to copy to
     */
    public void copyToBitmap(Bitmap bitmap) throws IllegalArgumentException {
        if (bitmap.getWidth() != width) {
            // On API 19 or later, a larger bitmap is shrunk to fit, so a 640-wide bitmap for a
            // 160-wide image is set to 160; a smaller bitmap, or any size mismatch on older APIs,
            // throws.
            if (width < bitmap.getWidth() && Build.VERSION.SDK_INT >= 19) {
                bitmap.setWidth(width);
            } else {
                throw new IllegalArgumentException("Bitmap not of correct size");
            }
        }
        if (bitmap.getHeight() != height) {
            if (height < bitmap.getHeight() && Build.VERSION.SDK_INT >= 19) {
                bitmap.setHeight(height);
            } else {
                throw new IllegalArgumentException("Bitmap not of correct size");
            }
        }
        // Visible aligned and colorized data are copied raw, YUV goes through convertYuvToRgb, and
        // every other type is turned into grayscale.
        if (imageType == ImageType.VisibleAlignedRGBA8888Image || imageType.isColorized()) {
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixelData));
        } else if (imageType == ImageType.VisibleUnalignedYUV888Image) {
            int[] colors = convertYuvToRgb();
            bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        } else {
            byte[] convertThermalToRgba = convertThermalToRgba();
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(convertThermalToRgba));
        }
    }
    // Renders the RenderedImage as an RGB Color array
    private byte[] convertThermalToRgba() {
    	// Writes opaque gray pixels with equal R, G and B bytes, four per input value.
    	int[] ints = thermalPixelValues();
        byte[] rgba = new byte[width * height * 4];

    	if (imageType() == ImageType.ThermalLinearFlux14BitImage) {
        	// Normalize data to full range 0-255
    		int min_val = 65535, max_val = 0;

        	// Finds the darkest and brightest values, so the 14-bit image is stretched over the
        	// full 0 to 255 range.
        	for (int pixel : ints) {
        		if(min_val > pixel)
        			min_val = pixel;
        		if(max_val < pixel)
        			max_val = pixel;
        	}
        	
        	// A uniform image has no range; avoid dividing by zero
        	int range = Math.max(1, max_val - min_val);
        	       	
        	for (int i=0; i < ints.length; i++) {
        		// With a minimum of 1000 and a maximum of 2000, a pixel of 1500 gives 500 * 255 /
        		// 1000 = 127.
        		byte c = (byte)(((ints[i] - min_val) * 255) / range);
        		rgba[i*4+3] = (byte) 255;
        		rgba[i*4+2] = c;
        		rgba[i*4+1] = c;
        		rgba[i*4] = c;
            }

    		
    		
    	} else {
    		// All types other than the 14-bit one are scaled by fixed ratio, with no stretching; a
    		// value of 30000 gives 116.
    		for (int i=0; i < ints.length; i++) {
        		// The values are scaled against the 16-bit maximum, so 0..65535 maps to 0..255.
        		byte c = (byte)((ints[i] * 255) / 65535);
        		rgba[i*4+3] = (byte) 255;
        		rgba[i*4+2] = c;
        		rgba[i*4+1] = c;
        		rgba[i*4] = c;
        	}
    	}
    	
    	return rgba;
    }
    
    
    
    // Manually converts YUV to RGB
    private int[] convertYuvToRgb() {
        // The pool is created on first use, sized to the processor count at that moment, and then
        // shared by every RenderedImage.
        final int[] colors = new int[width * height];
        int threads = Runtime.getRuntime().availableProcessors();
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(threads);
        }
        List<Future> futures = new ArrayList<>(threads);
        // Each task converts its own slice of pixel indexes, from start up to end, so the tasks
        // never write the same element.
        final int blockSize = colors.length / threads;

        for (int t = 0; t < threads; t++) {
            final int start = t * blockSize;
            final int end = start + blockSize;
            Future f = executorService.submit(new Runnable() {
                public void run() {
                    for (int i = start; i < end; i++) {
                        // Each pixel is three bytes, Y, U and V; U and V are centered by
                        // subtracting 128.
                        int p = i * 3;
                        int y = pixelData[p] & 255;
                        int u = (pixelData[p + 1] & 255) - 128;
                        int v = (pixelData[p + 2] & 255) - 128;
                        // Fixed-point math with coefficients scaled by 1000; each channel is
                        // divided by 1000 and clamped to 0..255. For example, Y=128 with centered
                        // U and V of 0 gives 148992 / 1000 = 148 in every channel.
                        int y1164 = y * 1164;
                        int b_1 = y1164 + u * 2018;
                        int g_1 = y1164 - u * 391 - v * 813;
                        int r_1 = y1164 + v * 1596;
                        int b_2 = Math.max(0, Math.min(255, b_1 / 1000));
                        int g_2 = Math.max(0, Math.min(255, g_1 / 1000));
                        int r_2 = Math.max(0, Math.min(255, r_1 / 1000));
                        colors[i] = Color.rgb(r_2, g_2, b_2);
                    }
                }
            });
            futures.add(f);
        }
        // Waits for every slice; a failed slice is only printed, and the array is returned anyway.
        for (Future f : futures) {
            try {
                f.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        return colors;
    }

    /**
     * @return the {@code Bitmap} of the {@code RenderedImage}
     */
    public Bitmap getBitmap() {
        Bitmap outputBitmap;
        if (imageType == ImageType.VisualJPEGImage){
            // JPEG data is decoded and then rotated 90 degrees, so the output's width and height
            // are swapped from the decoded image's.
            Bitmap visBitmap = BitmapFactory.decodeByteArray(pixelData, 0, pixelData.length);
            Matrix mtx = new Matrix();
            mtx.postRotate(90);
            outputBitmap = Bitmap.createBitmap(visBitmap,0,0,visBitmap.getWidth(),visBitmap.getHeight(), mtx, true);
        } else if (imageType == ImageType.VisibleAlignedRGBA8888Image || imageType == ImageType.VisualYCbCr888Image || imageType.isColorized()) {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixelData));
        } else if (imageType == ImageType.VisibleUnalignedYUV888Image){
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] colors = convertYuvToRgb();
            outputBitmap.setPixels(colors, 0, width, 0, 0, width, height);
        }else {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            byte[] convertThermalToRgba = convertThermalToRgba();
            outputBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(convertThermalToRgba));
        }
        return outputBitmap;
    }
    
    /**
     * Lazily assigned by convertYuvToRgb.
     */
    static ExecutorService executorService = null;

    // Data format used in the renderedImage
    public enum ImageType {
        /**
         * The byte codes are sent to the native renderer through getValue and turned back into
         * types by get.
         */
        ThermalLinearFlux14BitImage((byte)1),
        ThermalRGBA8888Image((byte)2),
        BlendedMSXRGBA8888Image((byte)4),
        VisibleAlignedRGBA8888Image((byte)16),
        ThermalRadiometricKelvinImage((byte)32),
        VisibleUnalignedYUV888Image((byte)64),
        @Deprecated VisualJPEGImage((byte)8),
        /**
         * 16 + 128 does not fit in a signed byte and wraps to -112.
         */
        @Deprecated VisualYCbCr888Image((byte)(16 + 128));

        private final byte value;
        /**
         * Keyed by byte code; 6 is only the starting capacity, and all eight constants are added.
         */
        private static final SparseArray<ImageType> lookup = new SparseArray<>(6);
        static {
            for(final ImageType s : EnumSet.allOf(ImageType.class)) {
                lookup.put(s.getValue(), s);
            }
        }
        static ImageType get(byte value) {
            // Returns null and logs a warning for an unknown code.
            ImageType ret = lookup.get(value);
            if (ret == null) {
                Log.w("g", "looking up unknown: " + value);
            }
            return ret;
        }

        ImageType(byte value) {
            this.value = value;
        }

        byte getValue() {
            return value;
        }
        
        public boolean isColorized() {
        	// True only for ThermalRGBA8888Image and BlendedMSXRGBA8888Image.
        	EnumSet<ImageType> colorizedImages = EnumSet.of(ThermalRGBA8888Image, ThermalRGBA8888Image, BlendedMSXRGBA8888Image);
        	return colorizedImages.contains(this);
        }
    }

    /**
     * Pre-defined appearance setting for visualizing a temperature
     */
    public enum Palette {
        /**
         * Ordinal order matters, because ordinals are sent to native rendering and turned back
         * into palettes in the constructor. The second argument is the lookup key, so the name
         * "Gray" finds Coldest, not Gray.
         */
        Iron("iron", "iron"),
        Gray("bw", "bw"),
        Rainbow("rainbow", "rainbow"),
        Contrast("rainhc", "Rainbow HC"),
        Arctic("arctic", "Arctic"),
        Lava("lava", "lava"),
        Wheel("colorwheel6", "colorwheel6"),
        Coldest("coldest", "Gray"),
        Hottest("hottest", "hottest");

        private String fileName;
        private String name;

        Palette(String fileName, String name) {
            this.fileName = fileName;
            this.name = name;
        }

        protected String getFileName() {
            return fileName;
        }

        /**
         * Keyed by the second constructor argument, not by fileName or the enum constant's name.
         */
        private static final Map<String, Palette> lookup = new HashMap<>(Palette.values().length);
        static {
            for (final Palette s : EnumSet.allOf(Palette.class)) {
                lookup.put(s.name, s);
            }
        }
        static Palette get(String name) {
            // Returns null and logs a warning for an unknown name; FlirImage.getPalette then falls
            // back to Iron.
            Palette ret = lookup.get(name);
            if (ret == null) {
                Log.w("g", "looking up unknown: " + name);
            }
            return ret;
        }
    }

}
