package com.zentetor.flironesdk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * FrameProcessor class takes instances of RBPFrames and handles processing them into images.
 * It gets created with a set of ImageTypes that it will generate as output.
 */
public final class FrameProcessor implements GLSurfaceView.Renderer {
    private static final int DEFAULT_THERMAL_FRAME_WIDTH = 120;
    private static final int DEFAULT_THERMAL_FRAME_HEIGHT = 160;
    final static float EMISSIVITY_DEFAULT = 0.95F;
    public final static float EMISSIVITY_GLOSSY = 0.3F;
    public final static float EMISSIVITY_MATTE = 0.95F;
    public final static float EMISSIVITY_SEMI_GLOSSY = 0.6F;
    public final static float EMISSIVITY_SEMI_MATTE = 0.8F;
    private enum COLORIZATION_TYPE{
        IR_COLORIZATION,
        VISUAL_COLORIZATION,
        FUSION_PIP_COLORIZATION,
        FUSION_THERMAL_COLORIZATION,
        FUSION_MSX_COLORIZATION,
        FUSION_BLENDING_COLORIZATION,
        FUSION_COLOR_NIGHT_VISION_COLORIZATION,
        CUSTOM_COLORIZATION
    }

    static Map<RenderedImage.ImageType, COLORIZATION_TYPE> imageTypeMap = new EnumMap<>(RenderedImage.ImageType.class);
    static {
        imageTypeMap.put(RenderedImage.ImageType.ThermalRGBA8888Image,  COLORIZATION_TYPE.IR_COLORIZATION);
        imageTypeMap.put(RenderedImage.ImageType.BlendedMSXRGBA8888Image, COLORIZATION_TYPE.FUSION_MSX_COLORIZATION);
        imageTypeMap.put(RenderedImage.ImageType.VisibleAlignedRGBA8888Image,  COLORIZATION_TYPE.VISUAL_COLORIZATION);
    }
    static {
        System.loadLibrary("systemimage");
    }
    /**
     * This is the delegate that will handle frames as they are created. It will be called
     * multiple times for each call to `processFrame:`, once for each requested image-type.
     */
    public interface Delegate {
        /**
         * This is the delegate method used to receive the results from calling processFrame.
         *
         * @param renderedImage image with type and palette data
         */
        void onFrameProcessed(RenderedImage renderedImage);
    }
    static int threadNumber = 0;
    private static Set<FrameProcessor> processors = Collections.newSetFromMap(new WeakHashMap<FrameProcessor, Boolean>());
    private final boolean isConfiguredToBeAGLSurfaceRenderer;
    private boolean useGLIRColorization;
    private Context cachedContext;
    private Delegate renderDelegate;
    private Set<RenderedImage.ImageType> imageTypes;
    private boolean vividIR = true;
    private boolean calibrationOverride = false;
    private float msxDistance = 1.0F;
    private boolean isSpanLocked = false;
    private float imageRotation = 0.0F;
    private long pipelinePointer;
    private volatile Frame currentFrame;
    private volatile byte typesBitMask;
    private volatile byte desiredSinkType;
    private float emissivity;
    private RenderedImage.Palette framePalette = RenderedImage.Palette.Iron;
    private final Queue<Runnable> runnableQueue = new ConcurrentLinkedQueue<>();
    private boolean keepThreadRunning = true;
    private Queue<FrameQueueEntry> frameQueue = new ConcurrentLinkedQueue<>();
    private double meanTime = 200;
    private int msxWidth = 0;
    private int msxHeight = 0;

    private class FrameQueueEntry {
        RBPFrame frame;
        byte typesBitMask;
        byte desiredSinkType;
        float emissivity = EMISSIVITY_DEFAULT;
        float msxDistance;
        int msxWidth;
        int msxHeight;
        boolean isSpanLocked;
        float imageRotation;
        long createdTime = 0;
        long dequeueTime = 0;

        public FrameQueueEntry(RBPFrame rbpFrame,
                               byte aTypesBitMask,
                               byte aDesiredSinkType,
                               float anEmissivity,
                               boolean isSpanLocked,
                               float msxDistance,
                               int msxWidth,
                               int msxHeight,
                               float imageRotation) {
            this.frame = rbpFrame;
            this.typesBitMask = aTypesBitMask;
            this.desiredSinkType = aDesiredSinkType;
            this.emissivity = anEmissivity;
            this.msxDistance = msxDistance;
            this.msxWidth = msxWidth;
            this.msxHeight = msxHeight;
            this.isSpanLocked = isSpanLocked;
            this.imageRotation = imageRotation;
            createdTime = System.nanoTime();
        }
    }


    /**
     * @return true if vivid IR is enabled (defaults to true)
     */
    public boolean isVividIrEnabled() {
        return vividIR;
    }
    /**
     * Enables or disables vivid IR.
     */
    public void setVividIrEnabled(boolean enableVividIr) {
        vividIR = enableVividIr;
    }
    private int activePaletteOrdinal;
    static final int CALIB_DATA_INDEX = 0;
    static final int LCF_DATA_INDEX = 1;
    static Map<String, Integer> cameraFilesPaths = new TreeMap<>();
    static {
        cameraFilesPaths.put("CameraFiles/system/calib.rsc", CALIB_DATA_INDEX);
        cameraFilesPaths.put("CameraFiles/system/maps/ds_we_ap_fi_le_LCFMap.fff",LCF_DATA_INDEX);
    }
    static byte[][] cameraFiles = new byte[2][];
    String activePalettePath;

    /**
     * Reads a zip and stores only entries whose path is listed in cameraFilesPaths into
     * cameraFiles at their index; other entries are skipped. Every live processor then
     * re-initialises its pipeline.
     */
    static void updateCameraFiles(ZipInputStream zis) {
        Log.d("FPCF","FrameProcessor updateCameraFiles called");
            try {
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    String name = ze.getName();
                    // Leading slashes are stripped so entry names match the keys; an empty entry
                    // name would throw here.
                    if (name.charAt(0) == '/') name = name.substring(1);
                    Log.d("FPCF", name);
                    if (cameraFilesPaths.keySet().contains(name)) {
                        ByteArrayOutputStream buff = new ByteArrayOutputStream();
                        int count;
                        byte[] bytesIn = new byte[4096];
                        while ((count = zis.read(bytesIn)) != -1) {
                            buff.write(bytesIn, 0, count);
                        }
                        zis.closeEntry();
                        buff.close();
                        Log.d("FPCF", "storing " + name + " in cameraFiles");
                        cameraFiles[cameraFilesPaths.get(name)] = buff.toByteArray();
                    }
                }
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        // Re-initialising here also covers the constructor path, where this processor is not yet
        // in processors, so it relies on its own initPipeline call.
        for (FrameProcessor fp : all()) {
            fp.initPipeline();
        }

    }

    /**
     * Create an instance of FrameProcessor.
     *
     * @param delegate
     *               A Delegate that will provide an implementation for
     *               handling new frames.
     * @param context
     *               Pass in a context, typically the Application context.
     * @param types
     *               A list of ImageTypes to produce upon each call to @code processFrame.
     */

    public FrameProcessor(final Context context, final Delegate delegate, Set<RenderedImage.ImageType> types) throws IllegalArgumentException {
        this(context, delegate, types, false);
    }

    private static Iterable<FrameProcessor> all() {
        return processors;
    }

    private void initPipeline() {
        // Palette and native pipeline setup run on the processing thread (or GL thread) rather
        // than the caller's thread, in queue order with frames.
        queueRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                setImagePalette(framePalette);
                nativeInitPipeline();
            }
        });
    }

    /**
     * Create an instance of FrameProcessor.
     *
     * @param delegate
     *               A Delegate that will provide an implementation for
     *               handling new frames.
     * @param context
     *               Pass in a context, typically the Application context.
     * @param types
     *               A list of ImageTypes to produce upon each call to @code processFrame.
     * @param useGLSurfaceViewRenderer
     *               Set this to true for using with it with an Android GLSurfaceView,
     *               false for all other non GL uses.
     */

    public FrameProcessor(final Context context, final Delegate delegate, Set<RenderedImage.ImageType> types, boolean useGLSurfaceViewRenderer) throws IllegalArgumentException {
        this(context, useGLSurfaceViewRenderer);
        // A null types set falls back to BlendedMSXRGBA8888Image only.
        setImageTypes((types != null) ? types : EnumSet.of(RenderedImage.ImageType.BlendedMSXRGBA8888Image));
        renderDelegate = delegate;
    }

    private FrameProcessor(Context context, boolean useGLRenderer) {
        Log.d("FP", "FrameProcessor constructor");
        this.cachedContext = context;
        this.emissivity = EMISSIVITY_DEFAULT;
        isConfiguredToBeAGLSurfaceRenderer = useGLRenderer;
        useGLIRColorization = useGLRenderer;
        setImagePalette(RenderedImage.Palette.Iron);

        // Default camera files are loaded from the bundled zip only once per process; later
        // instances reuse the static arrays.
        if (cameraFiles[CALIB_DATA_INDEX] == null) {
            InputStream defaultCameraFilesInput = context.getApplicationContext().getResources().openRawResource(
                    R.raw.default_camera_files);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
                    defaultCameraFilesInput));
            updateCameraFiles(zis);
        }
        initPipeline();

        if (!useGLRenderer) {
            new Thread(null, null, "FrameProcessorThread-" + (++threadNumber)) {
                @Override
                public void run() {
                    // The worker keeps looping until both queues are drained even after
                    // keepThreadRunning goes false, so work queued by finalize still runs before
                    // the thread exits.
                    while (!runnableQueue.isEmpty() || !frameQueue.isEmpty() || keepThreadRunning) {
                        Runnable element = null;
                        // All pending runnables (palette changes, pipeline init, filter resets,
                        // saves) run before the next frame, so a frame always sees settings queued
                        // ahead of it.
                        while ((element = runnableQueue.poll()) != null) {
                            element.run();
                        }
                        FrameQueueEntry entry = null;
                        // Only one frame is taken per pass; the thread waits only when both queues
                        // are empty.
                        if ((entry = frameQueue.poll()) != null) {
                            processFrame(entry);
                        }
                        // Waiting on runnableQueue pairs with the notify in queueRunnable and
                        // queueFrame; the queues are re-checked with the monitor held, so a notify
                        // sent between polling and waiting is not missed.
                        synchronized (runnableQueue) {
                            try {
                                if (runnableQueue.isEmpty() && frameQueue.isEmpty() && keepThreadRunning) {
                                    runnableQueue.wait();
                                }
                            } catch (InterruptedException e) {
                            }
                        }

                    }
                }
            }.start();
        }
        processors.add(this);
    }

    private void queueRunnable(Runnable r) {
        synchronized (runnableQueue) {
            runnableQueue.add(r);
            runnableQueue.notify();
        }
    }

    private int queueFrame(RBPFrame frame, QueuingOption queuingOption) {

        // Holding the same monitor the worker waits on makes the size check, clear and add atomic
        // with respect to other queueFrame calls.
        synchronized (runnableQueue) {
            // SKIP_FRAME drops the incoming frame whenever anything is still queued and reports
            // one dropped frame.
            if (queuingOption==QueuingOption.SKIP_FRAME && !frameQueue.isEmpty()) {
                return 1;
            }
            int numDropped = 0;
            if (queuingOption==QueuingOption.CLEAR_QUEUED) {
                int size = frameQueue.size();
                // CLEAR_QUEUED only clears when more than one frame is waiting; a single queued
                // frame is kept and the count stays 0.
                if (size>1) {
                    numDropped = size;
                    frameQueue.clear();
                }
            }
            // Settings are captured at queue time, so later setter calls do not affect frames
            // already queued.
            frameQueue.add(new FrameQueueEntry(frame,
                    typesBitMask,
                    desiredSinkType,
                    getEmissivity(),
                    isPaletteLocked(),
                    (float) getMSXDistance(),
                    msxWidth,
                    msxHeight,
                    imageRotation));
            runnableQueue.notify();
            return numDropped;
        }
    }

    /**
     * Modifies the set of ImageTypes which will be produced via call to processFrame.
     *
     * @param imageTypes Type of image to be produced.
     */
    public synchronized void setImageTypes(Set<RenderedImage.ImageType> imageTypes) {
        // Each ImageType value is a bit flag; OR-ing them builds the mask sent to native code, so
        // an empty set gives mask 0 and no images.
        byte newBitMask = 0;
        byte type;
        for (RenderedImage.ImageType imageType : imageTypes) {
            type       = imageType.getValue();
            newBitMask = (byte) (type | newBitMask);
        }
        typesBitMask = newBitMask;
        this.imageTypes = imageTypes;
    }

    /**
     * Obtains the set of ImageTypes which will be produced via Delegate callbacks.
     *
     * @return Set of image type.
     */
    public synchronized Set<RenderedImage.ImageType> getImageTypes() {
        return Collections.unmodifiableSet(imageTypes);
    }

    /**
     * Copies the palette raw resource into the cache directory once as <fileName>.pal and returns
     * that path; an existing file is reused without re-copying.
     */
    String getPalettePath(RenderedImage.Palette palette) throws IOException {
        String file = palette.getFileName();
        // The raw resource stream is opened even when the cached file exists and is then not
        // closed on that path.
        InputStream inputstream = cachedContext.getResources().openRawResource(cachedContext.getResources().getIdentifier(palette.getFileName(), "raw", cachedContext.getPackageName()));
        String storagePath = cachedContext.getCacheDir() + "/" + file + ".pal";
        if (!new File(storagePath).exists()) {
            Log.d("SIP", "saving palette: " + storagePath);
            FileOutputStream fos = new FileOutputStream(storagePath);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                try {
                    int count;
                    byte[] bytesIn = new byte[4096];
                    while ((count = inputstream.read(bytesIn)) != -1) {
                        bos.write(bytesIn, 0, count);
                    }
                    bos.flush();
                } finally {
                    bos.close();
                }
            } finally {
                inputstream.close();
            }
        }
        return storagePath;
    }

    /**
     * Returns the Image-type produced when using a GLSurfaceViewRenderer sink. Eg: BlendedMSXRGBA8888Image
     *
     */
    public synchronized RenderedImage.ImageType getGLOutputMode(){return RenderedImage.ImageType.get(desiredSinkType);}

    /**
     * Only the three RGBA types are accepted for the GL sink; anything else throws
     * IllegalArgumentException.
     */
    public synchronized void setGLOutputMode(RenderedImage.ImageType type) {
        switch (type) {
            case BlendedMSXRGBA8888Image:
            case VisibleAlignedRGBA8888Image:
            case ThermalRGBA8888Image:
                desiredSinkType = type.getValue();
                break;
            default:
                throw new IllegalArgumentException("Unsupported image type");
        }
    }

    /**
     * Change the palette
     *
     * @param newPalette The new Palette to use
     */
    public synchronized boolean setImagePalette(RenderedImage.Palette newPalette) {
        // framePalette is updated even if the copy fails, so getImagePalette can report a palette
        // whose path was never applied.
        framePalette = newPalette;
        String pathMaybe;
        try {
            pathMaybe = getPalettePath(newPalette);
        } catch (IOException e) {
            return false;
        }
        String path = pathMaybe;
        if (path == null) {
            return false;
        }
        activePalettePath = path;
        activePaletteOrdinal = newPalette.ordinal();
        return true;
    }

    /**
     * Gets the current palette being used by the FrameProcessor.
     *
     * @return The currently set palette.
     */
    public RenderedImage.Palette getImagePalette() {
        return framePalette;
    }

    /**
     * Sets the emissivity value to use (0.0 to 1.0).
     *
     * The default value is ``0.95F``.
     *
     *    @param emissivity float between 0 and 1.
     */
    public void setEmissivity(float emissivity) {
        this.emissivity = emissivity;
    }

    /**
     * Get the currently set emissivity value.
     *
     *    @returns float emissivity.
     */
    public float getEmissivity() {
        return this.emissivity;
    }

    /**
     * Sets the MSX Distance to use in meters. Default is 1.0 meters.
     *
     *    @param msx_distance distance in meters.
     * 
     * **ONLY** used with Blended MSX images.
     */
    public void setMSXDistance(float msx_distance) {
        msxDistance = msx_distance;
    }

    /**
     * Get the currently set MSX Distance value.
     *
     *    @returns float MSX Distance.
     * 
     * **ONLY** used with Blended MSX images.
     */
    public double getMSXDistance() {
        return msxDistance;
    }

    /**
     * Locks the IR's span when setting the palette.
     *
     * The default value is ``false``.
     *
     *    @param isLocked boolean whether to lock the palette
     */
    public void setPaletteLocked(boolean isLocked) {
        isSpanLocked = isLocked;
    }

    /**
     * Check if the palette is locked.
     *
     *    @return true if the palette is locked
     */
    public boolean isPaletteLocked() {
        return isSpanLocked;
    }

    /**
     * Rotate produced image by the given degrees.
     *
     *    @param imageRotation
     */
    public void setImageRotation(float imageRotation) {
        // The Java remainder keeps the sign, so -90 stays -90 and 450 becomes 90.
        this.imageRotation = imageRotation % 360.0F;
    }

    /**
     * Returns current image rotation in degrees.
     *
     *    @return float rotation of image in degrees
     */
    public float getImageRotation() {
        return this.imageRotation;
    }

    /**
     * Lock the palettes of all FrameProcessors.
     */
    @Deprecated
    public static void lockPalettes() {
        for (FrameProcessor processor : processors)
            processor.setPaletteLocked(true);
    }

    /**
     * Unlock the palettes of all FrameProcessors.
     */
    @Deprecated
    public static void unlockPalettes()
    {
        for (FrameProcessor processor : processors)
            processor.setPaletteLocked(false);
    }

    /**
     * No longer supported; always throws. Use the instance method isPaletteLocked instead.
     */
    @Deprecated
    public static boolean palettesLocked()
    {
        throw new RuntimeException("Deprecation error: use the instance method isPaletteLocked");
    }

    /**
     * Provide a Frame for processing to the image types set on this FrameProcessor.
     *
     * The delegate will only be called when all image types have
     * been generated.
     *
     * Preferably a unique Frame instance should be supplied per call.
     *
     * @param frame the frame to be processed
     */

    public synchronized void processFrame(Frame frame) {
        processFrame(frame, QueuingOption.SERIAL);
    }

    /**
     * @param frame the frame to be processed
     * @param queuingOption how this frame should be queued
     *
     * @returns the number of dropped frames
     */
    public synchronized int processFrame(Frame frame, QueuingOption queuingOption) {
        // RBPFrames are queued and delivered asynchronously on the main looper; LoadedFrames are
        // rendered on the calling thread and delivered synchronously.
        if (frame instanceof RBPFrame)
            return queueFrame((RBPFrame)frame, queuingOption);
        else if (frame instanceof LoadedFrame) {
            Map<RenderedImage.ImageType, RenderedImage> imageMap = getProcessedFrames((LoadedFrame) frame);
            for (RenderedImage image : imageMap.values()) {
                renderDelegate.onFrameProcessed(image);
            }
            return 0;
        }
        else throw new IllegalArgumentException("Unknown frame type");
    }

    /**
     * Resets the filters in the processing pipeline.
     * 
     * This method does not clear the Runnable queue. 
     */
    private static void resetFilters() {
        for (final FrameProcessor fp : all()) {
            fp.queueRunnable(new Runnable() {
                @Override
                public void run() {
                    fp.nativeResetFilters();
                }
            });
        }
    }

    private void processFrame(FrameQueueEntry entry) {
        entry.dequeueTime = System.nanoTime();
        final RenderedImage[] images = getProcessedFrames(
                entry.frame,
                entry.typesBitMask,
                entry.desiredSinkType,
                entry.emissivity,
                entry.isSpanLocked,
                entry.msxDistance,
                entry.msxWidth,
                entry.msxHeight,
                entry.imageRotation);
        Log.w("TIME", String.format("time in queue: %.3fs time to process: %.3fs", (entry.dequeueTime-entry.createdTime)/1000.0/1000.0/1000.0, (System.nanoTime()-entry.createdTime)/1000.0/1000.0/1000.0));
        // If native code returns any null image, none of the images from that frame are delivered.
        for (RenderedImage i : images)
            if (i==null) {
                Log.e("PF","null image received");
                return;
            }
        for (final RenderedImage i : images) {
            // Delegate callbacks are posted to the main looper, one post per image, so
            // onFrameProcessed always runs on the main thread for queued frames.
            new Handler(cachedContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    renderDelegate.onFrameProcessed(i);
                }
            });
        }
    }

    private void setMSXOutputSize(int width,int height) {
        msxWidth = width;
        msxHeight = height;
    }

    /**
     * Processes the frame into the image types set on this FrameProcessor
     * and returns the results directly.
     *
     *    @param frame frame to be processed.
     *
     *    @return Map of type to image pairs.
     */
    public Map<RenderedImage.ImageType, RenderedImage> getProcessedFrames(Frame frame) {
        if (frame instanceof RBPFrame) return getProcessedFrames((RBPFrame)frame);
        if (frame instanceof LoadedFrame) return getProcessedFrames((LoadedFrame)frame);
        throw new IllegalArgumentException("Invalid Frame type");
    }

    /**
     * Saves the provided the RBP Frame
     *
     * Renders the frame with one of the configured image types, then saves it to disk.
     * Blocks until the save has completed.
     *
     * @param file destination file
     * @param frame the frame to be saved
     */
    void save(final File file, final RBPFrame frame) {
        Log.d("FrameProcessor_save", "queueing");
        // The one-element array is a shared flag the caller waits on until the queued save
        // finishes; interrupts are ignored so this blocks until the save completes.
        final boolean[] sentinel = {false};
        queueRunnable(new Runnable() {
            @Override
            public void run() {
                Log.d("FrameProcessor_save", "saving");
                // Preference order is MSX, then thermal, then visible; MSX is used when none is
                // configured.
                RenderedImage.ImageType imageType = RenderedImage.ImageType.BlendedMSXRGBA8888Image;
                if (getImageTypes().contains(RenderedImage.ImageType.BlendedMSXRGBA8888Image)) {
                    imageType = RenderedImage.ImageType.BlendedMSXRGBA8888Image;
                } else if (getImageTypes().contains(RenderedImage.ImageType.ThermalRGBA8888Image)) {
                    imageType = RenderedImage.ImageType.ThermalRGBA8888Image;
                } else if (getImageTypes().contains(RenderedImage.ImageType.VisibleAlignedRGBA8888Image)) {
                    imageType = RenderedImage.ImageType.VisibleAlignedRGBA8888Image;
                }
                save(frame, file.getAbsolutePath(), (int)imageType.getValue(), getEmissivity(), isPaletteLocked(), getMSXDistance(), getImageRotation());
                synchronized (sentinel) {
                    sentinel[0] = true;
                    sentinel.notify();
                }
            }
        });
        // In GL mode this waits for onDrawFrame to drain the queue, so calling it from the GL
        // thread itself would never return.
        synchronized (sentinel) {
            while (!sentinel[0]) {
                try {
                    sentinel.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Map<RenderedImage.ImageType, RenderedImage> getProcessedFrames(LoadedFrame frame){
        Map<RenderedImage.ImageType, RenderedImage> result = new EnumMap<RenderedImage.ImageType, RenderedImage>(RenderedImage.ImageType.class);
        Log.d("gPF", String.format("0x%x", typesBitMask));
        frame.flirImage.setPalette(activePalettePath);
        // Each colorized type maps to a fusion mode whose ordinal is passed to the image before
        // rendering, so COLORIZATION_TYPE order must match what the renderer expects.
        for (Map.Entry entry : imageTypeMap.entrySet()){
            if ((((RenderedImage.ImageType) entry.getKey()).getValue() & typesBitMask) != 0){
                Log.d("getProcessedFrames", entry.getKey() + ": " + entry.getValue());
                frame.flirImage.setFusionMode(((COLORIZATION_TYPE) entry.getValue()).ordinal());
                result.put((RenderedImage.ImageType) entry.getKey(), frame.flirImage.render(frame, (RenderedImage.ImageType) entry.getKey()));
            }
        }
        // Flux and Kelvin images come from dedicated getters rather than a fusion render.
        if ((RenderedImage.ImageType.ThermalLinearFlux14BitImage.getValue() & typesBitMask) != 0){
            result.put(RenderedImage.ImageType.ThermalLinearFlux14BitImage, frame.flirImage.getThermalLinearFlux14BitImage(frame));
        }
        if ((RenderedImage.ImageType.ThermalRadiometricKelvinImage.getValue() & typesBitMask) != 0){
            result.put(RenderedImage.ImageType.ThermalRadiometricKelvinImage, frame.flirImage.getThermalRadiometricKelvinImage(frame));
        }
        return result;
    }

    private Map<RenderedImage.ImageType, RenderedImage> getProcessedFrames(final RBPFrame frame) {
        final Map<RenderedImage.ImageType, RenderedImage> map = new EnumMap<>(RenderedImage.ImageType.class);
        final boolean[] isReady = {false};
        queueRunnable(new Runnable()
        {
            @Override
            public void run() {
                // Unlike queued frames, this uses the settings current when the runnable runs, not
                // when the call was made.
                RenderedImage[] images = getProcessedFrames(frame, typesBitMask, desiredSinkType, emissivity, isPaletteLocked(), msxDistance, msxWidth, msxHeight, imageRotation);
                for (RenderedImage i : images) {
                    if (i != null) {
                        map.put(i.imageType(), i);
                    }
                }
                synchronized (map) {
                    isReady[0] = true;
                    map.notify();
                }
            }
        });
        // Blocks the caller until the processing thread fills the map; interrupts are logged and
        // the wait continues.
        synchronized (map) {
            while (!isReady[0]) {
                try {
                    map.wait();
                } catch (InterruptedException e) {
                    Log.d("getProcessedFrames", "was interrupted");
                }
            }
        }
        return map;
    }

    /**
     * Removal from processors stops static updates reaching this instance; the native teardown is
     * queued so it runs after earlier work, then the worker exits once queues are empty.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        processors.remove(this);
        queueRunnable(new Runnable() {
            @Override
            public void run() {
                nativeFinalize();
            }
        });
        keepThreadRunning  = false;
    }

    /**
     * GL callbacks are only valid when constructed with useGLSurfaceViewRenderer true; otherwise
     * NotAGLRendererException is thrown.
     */
    private void confirmGLMode()
    {
        if (!isConfiguredToBeAGLSurfaceRenderer)
            throw new NotAGLRendererException();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        confirmGLMode();
        Log.w("onSurfaceCreated", "called java");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        confirmGLMode();
        Log.w("onSurfaceChanged", "called java");

    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        confirmGLMode();
        Log.w("onDrawFrame", "called");
        Runnable r = null;
        // In GL mode the render thread does the worker's job: run all queued runnables, then at
        // most one frame per draw.
        while ((r = runnableQueue.poll()) != null){
            Log.d("onDrawFrame", "runnableQueue");
            r.run();
        }

        FrameQueueEntry entry = null;
        if ((entry=frameQueue.poll())!=null) {
            processFrame(entry);
        }
        Log.w("odf", "finishing onDrawFrame with " + frameQueue.size() + " elements left in queue");
    }

    // Java side Exceptions
    public class NotAGLRendererException extends RuntimeException{}

    public enum QueuingOption {
        SERIAL,
        SKIP_FRAME,
        CLEAR_QUEUED
    }

    private native void nativeFinalize();
    private native RenderedImage[] getProcessedFrames(Frame frame,
                                                      byte typesBitMask,
                                                      byte desiredSinkType,
                                                      float emissivity,
                                                      boolean isSpanLocked,
                                                      float msxDistance,
                                                      int msxWidth,
                                                      int msxHeight,
                                                      float imageRotation);
    private native void save(RBPFrame frame, String filename, int defaultImageType, float emissivity, boolean isSpanLocked, double msxDistance, float imageRotation);
    private native void nativeInitPipeline();
    private native void nativeResetFilters();

    public void destroyPipeline(boolean finishQueue) {
    }
}
