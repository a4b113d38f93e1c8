/*
 * Runs an EasyAR image-tracking pipeline and draws overlays on tracked targets. Camera frames
 * pushed into onPreviewFrame enter a throttler, pass through a feedback adapter into one
 * ImageTracker, and leave through a fork into an output buffer whose signal lets the throttler
 * pass the next frame. On the GL thread, render drains the shared callback scheduler, draws the
 * camera image as background and, for each tracked target, picks by target name a video, a
 * picture, a box, or a spoken and posted notice. renderByUsb reads the same buffer without drawing
 * and only reports tracking through a callback. addTracker, removeTracker and setOffset rely on
 * objects created by initialize; dispose releases trackers, renderers and the scheduler.
 */
package brirorio.helpermax.externalcameraar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import cn.easyar.Buffer;
import cn.easyar.CameraParameters;
import cn.easyar.DelayedCallbackScheduler;
import cn.easyar.FrameFilterResult;
import cn.easyar.FunctorOfVoid;
import cn.easyar.FunctorOfVoidFromTargetAndBool;
import cn.easyar.Image;
import cn.easyar.ImageTarget;
import cn.easyar.ImageTracker;
import cn.easyar.ImageTrackerResult;
import cn.easyar.InputFrame;
import cn.easyar.InputFrameSink;
import cn.easyar.InputFrameThrottler;
import cn.easyar.InputFrameToFeedbackFrameAdapter;
import cn.easyar.Matrix44F;
import cn.easyar.OutputFrame;
import cn.easyar.OutputFrameBuffer;
import cn.easyar.OutputFrameFork;
import cn.easyar.Target;
import cn.easyar.TargetInstance;
import cn.easyar.Vec2F;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.BitmapUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.audio.AndroidTTSUtil;
import brirorio.helpermax.util.grafika.TextureMovieEncoder;
import brirorio.iflytech.FlyTecManager;

public class HelloAR {

    /**
     * Prefix removed from tracker image names so they match play-file names; render looks for the
     * same text in target names.
     */
    public static final String TAG_SF_TRACKER = "SF_TRACKER_";
    public static final String TAG_SF_TRACKER_PLAY = "SF_TRACKER_PLAY_";

    /**
     * Target names containing this text get a spoken prompt, an EventBus message and a picture
     * overlay in render.
     */
    public static final String TAG_TRACKER_TAIAN = "TRACKER_TAIAN";

    /**
     * addTracker evicts the oldest dynamic target only when more than this many are held, so up to
     * four stay loaded after an add.
     */
    private static final int DYNAMIC_TRACKER_MAX_SIZE = 3;

    /**
     * Called by renderByUsb once for each target instance reported as tracked in a frame.
     */
    public interface TrackCallback {
        void onTracked();
    }

    /**
     * Latest camera parameters from onPreviewFrame; setOffset reads their orientation, so it is
     * null until the first frame arrives.
     */
    private CameraParameters mCameraParameters;

    /**
     * Throttler input set by initialize; onPreviewFrame drops frames while this is null.
     */
    private InputFrameSink sink;
    TextureMovieEncoder videoEncoder;
    private OutputFrameBuffer outputFrameBuffer;
    private BGRenderer bgRenderer;
    private BoxRenderer42 boxRenderer;

    private PictrueRender pictrueRender;


    /**
     * Picture renderers cached by target name so each play image is decoded once; dispose releases
     * them.
     */
    private Map<String, PictrueRender> pictrueRenderMap = new HashMap<>();

    /**
     * Three renderers built by recreate_context; render binds video output only to the one at
     * index 1.
     */
    private ArrayList<VideoRenderer> video_renderers;
    private VideoRenderer current_video_renderer;
    /**
     * Input index of the camera frame last uploaded to the background texture; -1 forces an upload
     * after a context rebuild.
     */
    private int previousInputFrameIndex = -1;
    /**
     * Collects EasyAR callbacks such as target loads; they run only when render or renderByUsb
     * drains it with runOne.
     */
    private DelayedCallbackScheduler scheduler;
    private ArrayList<ImageTracker> trackers;
    ImageTracker defaultTracker;
    private OutputFrameFork outputFrameFork;
    private InputFrameToFeedbackFrameAdapter feedbackFrameAdapter;
    private InputFrameThrottler throttler;
    /**
     * Runtime ID of the target bound to the video, 0 when none. tracked_target is cleared on loss
     * while active_target stays until the video is released, and both are nonzero only while video
     * is set.
     */
    private int tracked_target = 0;
    private ARVideo video = null;
    private int active_target = 0;
    private Object lock = new Object();

    Context context;

    public HelloAR(Context context) {
        this.context = context;

        scheduler = new DelayedCallbackScheduler();
        trackers = new ArrayList<ImageTracker>();
    }


    /**
     * Builds a target from an image path with the given name and loads it asynchronously; the load
     * result is only logged, once the scheduler runs the callback. A failed creation is logged and
     * nothing is loaded.
     */
    private void loadFromImage(ImageTracker tracker, String path, String name) {
        ImageTarget target = ImageTarget.createFromImageFile(path, 1, name, "", "", 1.0f);

        if (target == null) {
            LogUtil.e("HelloAR", "target create failed or key is not correct");
            return;
        }

        tracker.loadTarget(target, scheduler, new FunctorOfVoidFromTargetAndBool() {
            @Override
            public void invoke(final Target target, boolean status) {
                Log.i("HelloAR", String.format("load target (%b): %s (%d)", status, target.name(), target.runtimeID()));
            }
        });
    }

    /**
     * The target name is the text before the first dot of the path, then its last slash-separated
     * segment, e.g. /storage/emulated/0/brirorio/tracker/SF_TRACKER_T001.jpg gives
     * SF_TRACKER_T001, so the path must contain a dot. Returns the target so addTracker can unload
     * it later, or null when creation fails.
     */
    private ImageTarget loadFromSDCard(final ImageTracker tracker, String path) {
        String targetFilepath = path;
        String name = targetFilepath.substring(0, targetFilepath.indexOf(".")).split("/")[targetFilepath.substring(0, targetFilepath.indexOf(".")).split("/").length - 1];
        String json = "{\n" +
                "  \"images\" :\n" +
                "  [\n" +
                "    {\n" +
                "      \"image\" : \"" +
                targetFilepath +
                "\",\n" +
                "      \"name\" : \"" + name + "\"\n" +
                "    }\n" +
                "  ]\n" +
                "}";
        ImageTarget imageTarget = ImageTarget.createFromImageFile(targetFilepath, 0, name, "", "", 1);
        if (imageTarget == null) {

            LogUtil.e("HelloAR", "target create failed or key is not correct");
            return null;
        }
        tracker.loadTarget(imageTarget, scheduler, new FunctorOfVoidFromTargetAndBool() {
            @Override
            public void invoke(final Target target, boolean status) {
                Log.i("HelloAR", String.format("load target (%b): %s (%d)", status, target.name(), target.runtimeID()));
            }

        });

        return imageTarget;
    }

    List<ImageTarget> imageTargetList = new ArrayList<>();

    /**
     * Stops the tracker while its target set changes, evicts the oldest dynamic target when the
     * limit is exceeded, loads the new image and restarts. Synchronized so concurrent adds don't
     * interleave on imageTargetList; loads and unloads complete through scheduler callbacks.
     */
    public synchronized void addTracker(String imgPath) {
        defaultTracker.stop();

        if (imageTargetList.size() > DYNAMIC_TRACKER_MAX_SIZE) {
            ImageTarget firstTarget = imageTargetList.get(0);

            defaultTracker.unloadTarget(firstTarget, scheduler, new FunctorOfVoidFromTargetAndBool() {
                @Override
                public void invoke(final Target target, boolean status) {
                    Log.i("HelloAR", String.format("load target (%b): %s (%d)", status, target.name(), target.runtimeID()));
                }

            });
            // Removal comes after the unload request so index 0 still refers to the target being
            // unloaded.
            imageTargetList.remove(0);
        }

        //TODO 是否要判断文件存在
        ImageTarget imageTarget = loadFromSDCard(defaultTracker, imgPath);

        // Only created targets join the list, so failed paths never count towards the limit.
        if (imageTarget != null) {
            imageTargetList.add(imageTarget);
        }


        defaultTracker.start();
    }

    /**
     * Unloads each dynamically added target, then resets lastTrackedTime to 0, which lets render
     * draw the box overlay again.
     */
    public void removeTracker() {
        defaultTracker.stop();

        for (ImageTarget imageTarget : imageTargetList) {
            defaultTracker.unloadTarget(imageTarget, scheduler, new FunctorOfVoidFromTargetAndBool() {
                @Override
                public void invoke(final Target target, boolean status) {
                    Log.i("HelloAR", String.format("load target (%b): %s (%d)", status, target.name(), target.runtimeID()));
                }

            });
        }
        defaultTracker.start();
        lastTrackedTime = 0;
    }

    /**
     * Forwards a ratio-based offset to the box renderer. With camera orientation 270 both ratios
     * are mirrored, e.g. 0.2 and 0.7 become 0.8 and 0.3. boxRenderer must already exist.
     */
    public void setOffset(int picWidth, int picHeight, float curXRatio, float curYRatio) {//按比例

        if (mCameraParameters != null && mCameraParameters.cameraOrientation() == 270) {
            curXRatio = 1 - curXRatio;
            curYRatio = 1 - curYRatio;
        }
        boxRenderer.setOffset(picWidth, picHeight, curXRatio, curYRatio);
    }

    /**
     * Rebuilds every GL renderer, so it must run on the thread owning the current GL context.
     * Resetting the frame index makes the next render upload the camera image into the new
     * background texture.
     */
    public void recreate_context() {

        // A nonzero active_target means a video is set, so it is stopped and released before its
        // renderer goes away.
        if (active_target != 0) {
            video.onLost();
            video.dispose();
            video = null;
            tracked_target = 0;
            active_target = 0;
        }
//        双开的话，当前使用哪一个是通过属性current_video_renderer来进行控制的

        if (bgRenderer != null) {
            bgRenderer.dispose();
            bgRenderer = null;
        }
        if (boxRenderer != null) {
            boxRenderer.dispose();
            boxRenderer = null;
        }
        if (pictrueRender != null) {
            pictrueRender.dispose();
            pictrueRender = null;
        }
        if (video_renderers != null) {
            for (VideoRenderer video_renderer : video_renderers) {
                video_renderer.dispose();
            }
            video_renderers = null;
        }
        current_video_renderer = null;
        previousInputFrameIndex = -1;

        bgRenderer = new BGRenderer(context);
        boxRenderer = new BoxRenderer42();

        // The placeholder picture becomes the default pictrueRender, which TAG_TRACKER_TAIAN
        // targets draw.
        Bitmap bitmap = createBitmap();
        pictrueRender = new PictrueRender(bitmap);

        video_renderers = new ArrayList<>();
        for (int k = 0; k < 3; ++k) {
            VideoRenderer video_renderer = new VideoRenderer();
            video_renderers.add(video_renderer);


        }
    }

    /**
     * Creates renderers and pipeline nodes, loads SD card targets into a tracker allowing two
     * simultaneous targets, then wires the graph: throttler, feedback adapter, tracker, fork,
     * buffer. Fork output 1 returns to the adapter's side input so the tracker gets the previous
     * output as feedback, and the buffer's signal lets the throttler pass the next frame.
     */
    public void initialize() {
        recreate_context();


        throttler = InputFrameThrottler.create();
        feedbackFrameAdapter = InputFrameToFeedbackFrameAdapter.create();
        outputFrameBuffer = OutputFrameBuffer.create();
        // Two outputs: one to the buffer that render peeks, one back to the feedback adapter.
        outputFrameFork = OutputFrameFork.create(2);

        defaultTracker = ImageTracker.create();
        defaultTracker.setSimultaneousNum(2);
        addSDCardTrackers();

        // Registered so start, stop and dispose reach it.
        trackers.add(defaultTracker);

        sink = throttler.input();
        throttler.output().connect(feedbackFrameAdapter.input());
        feedbackFrameAdapter.output().connect(defaultTracker.feedbackFrameSink());
        defaultTracker.outputFrameSource().connect(outputFrameFork.input());
        outputFrameFork.output(0).connect(outputFrameBuffer.input());
        outputFrameFork.output(1).connect(feedbackFrameAdapter.sideInput());
        outputFrameBuffer.signalOutput().connect(throttler.signalInput());


    }

    /**
     * Loads each file under DCIM/trackers of external storage as a target; a missing folder makes
     * listFiles return null and nothing is loaded.
     */
    private void addGlxssTestTrackers() {
        File trackerPlayFilePath = new File(Environment.getExternalStorageDirectory() + "/DCIM/trackers/");
        File[] trackerPlayFiles = trackerPlayFilePath.listFiles();
        if (trackerPlayFiles != null && trackerPlayFiles.length > 0) {
            for (File file : trackerPlayFiles) {
                loadFromSDCard(defaultTracker, file.getAbsolutePath());
            }
        }
    }

    /**
     * Name and time of the last recognition; render uses them to limit repeated speech, and draws
     * the box overlay only while lastTrackedTime is 0.
     */
    private String lastTrackerName = "test";
    private String lastTrackedName = "";
    private long lastTrackedTime;

    /**
     * Pairs tracker images with play files by bare id. Play names minus suffix and
     * SF_TRACKER_PLAY_ fill trackerPlayFilesNameNoSuffixMap, and a tracker image loads only if its
     * name minus suffix and SF_TRACKER_ has an entry, e.g. SF_TRACKER_T001.jpg pairs with
     * SF_TRACKER_PLAY_T001.mp4 under key T001.
     */
    private void addSDCardTrackers() {
        File trackerFilePath = new File(Environment.getExternalStorageDirectory() + "/brirorio/tracker/");
        File trackerPlayFilePath = new File(Environment.getExternalStorageDirectory() + "/brirorio/trackerplay/");

        File[] trackerFiles = trackerFilePath.listFiles();
        File[] trackerPlayFiles = trackerPlayFilePath.listFiles();

        // With more than five tracker files only the two bundled images load, and the method
        // returns before the map is filled.
        if (trackerFiles != null && trackerFiles.length > 5) {

            loadFromImage(defaultTracker, "brirorio.jpg", "brirorio");
            loadFromImage(defaultTracker, "brirorio_new.jpg", "brirorio_new");
            return;
        }

        /*
         * tracker,tracker_play存在(名称一样)
         * */

        if (trackerPlayFiles != null && trackerPlayFiles.length > 0) {
            for (File file : trackerPlayFiles) {
                // A file name without a dot has no suffix and is skipped.
                int dotIndex = file.getName().lastIndexOf(".");
                if (dotIndex < 0) {
                    continue;
                }
                String fileNameNoSuffix = file.getName().substring(0, dotIndex);
                // String.replace removes the tag anywhere in the name, not only at its start.
                String fileNameNoSuffixNoTAG = fileNameNoSuffix.replace(TAG_SF_TRACKER_PLAY, "");

                // Key is the bare id, value the full file name; a later file with the same id
                // overwrites an earlier one, in listFiles order.
                trackerPlayFilesNameNoSuffixMap.put(fileNameNoSuffixNoTAG, file.getName());
            }
        }

        if (trackerFiles != null && trackerFiles.length > 0) {
            for (File file : trackerFiles) {
                int dotIndex = file.getName().lastIndexOf(".");
                if (dotIndex < 0) {
                    continue;
                }
                String fileNameNoSuffix = file.getName().substring(0, dotIndex);
                String fileNameNoSuffixNoTAG = fileNameNoSuffix.replace(TAG_SF_TRACKER, "");

                if (trackerPlayFilesNameNoSuffixMap.containsKey(fileNameNoSuffixNoTAG)) {
                    loadFromSDCard(defaultTracker, file.getAbsolutePath());
                }
            }
        }
    }


    /**
     * Bare id to play file name, filled by addSDCardTrackers and read by render to choose the
     * media for a tracked target.
     */
    Map<String, String> trackerPlayFilesNameNoSuffixMap = new HashMap<>();

    /**
     * Releases the video, each tracker, the renderers, cached picture renderers and finally the
     * scheduler; render must not run afterwards since it drains the scheduler first.
     */
    public void dispose() {
        if (video != null) {
            video.dispose();
            video = null;
        }
        tracked_target = 0;
        active_target = 0;
        for (ImageTracker t : this.trackers) {
            t.dispose();
        }
        trackers.clear();
        if (video_renderers != null) {
            for (VideoRenderer video_renderer : video_renderers) {
                video_renderer.dispose();
            }
            video_renderers = null;
        }
        if (bgRenderer != null) {
            bgRenderer.dispose();
            bgRenderer = null;
        }
        if (boxRenderer != null) {
            boxRenderer.dispose();
            boxRenderer = null;
        }

        for (String key : pictrueRenderMap.keySet()) {
            PictrueRender pictrueRender = pictrueRenderMap.get(key);
            pictrueRender.dispose();
        }


        if (scheduler != null) {
            scheduler.dispose();
            scheduler = null;
        }
    }

    /**
     * &= does not short-circuit, so every tracker is started even after one fails; true only if
     * all succeed, and also true with no trackers.
     */
    public boolean start() {
        boolean status = true;
        for (ImageTracker tracker : trackers) {
            status &= tracker.start();
        }
        return status;
    }

    public void stop() {
        for (ImageTracker tracker : trackers) {
            tracker.stop();
        }
    }

    private final int FILTER_INTEVAL = 2000;

    /**
     * Draws one frame on the GL thread and returns a texture id for recording: -1 when no frame is
     * ready, otherwise the background texture, replaced by the video texture when a video frame is
     * drawn. If the peeked frame has the input index last uploaded, the upload is skipped and the
     * existing texture drawn again.
     */
    public int render(int view_width, int view_height, int display_rotation, String outPath_) {

        // Same text as TAG_SF_TRACKER; target names containing it take the play-file branch.
        String TRACKER_PLAY_PRE = "SF_TRACKER_";
        int recordVideoTexID = -1;

        // Runs pending EasyAR callbacks on this thread before reading the frame.
        while (scheduler.runOne()) {
        }

        GLES20.glViewport(0, 0, view_width, view_height);// 显示所大小
        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        OutputFrame oframe = outputFrameBuffer.peek();
        if (oframe == null) {
            return recordVideoTexID;
        }


        InputFrame iframe = oframe.inputFrame();
        if (iframe == null) {
            oframe.dispose();
            return recordVideoTexID;
        }


        CameraParameters cameraParameters = iframe.cameraParameters();
        if (cameraParameters == null) {
            oframe.dispose();
            iframe.dispose();
            return recordVideoTexID;

        }
        // Width over height, e.g. 1920×1080 gives about 1.78; both projections use it with the
        // display rotation.
        float viewport_aspect_ratio = (float) view_width / (float) view_height;
        Matrix44F projectionMatrix = cameraParameters.imageProjection(viewport_aspect_ratio, display_rotation, true, false);

        Image image = iframe.image();
        try {

            if (iframe.index() != previousInputFrameIndex) {

                Buffer buffer = image.buffer();
                try {
                    // Camera bytes are copied into a Java array and wrapped for the upload; the
                    // native buffer is released in finally even if the upload throws.
                    byte[] imgData = new byte[buffer.size()];
                    buffer.copyToByteArray(imgData);

                    image.format();
                    bgRenderer.upload(image.format(), image.width(), image.height(), ByteBuffer.wrap(imgData));

                } finally {
                    buffer.dispose();
                }
                previousInputFrameIndex = iframe.index();
            }
            recordVideoTexID = bgRenderer.render(projectionMatrix);

            // Near and far planes 0.01 and 1000 set the depth range for overlays drawn in target
            // space.
            Matrix44F cameraProjectionMatrix = cameraParameters.projection(0.01f, 1000.f, viewport_aspect_ratio, display_rotation, true, false);
            for (FrameFilterResult oResult : oframe.results()) {

                ImageTrackerResult result = (ImageTrackerResult) oResult;
                if (result == null) {
                    continue;
                }

                ArrayList<TargetInstance> targetInstances = result.targetInstances();
                for (TargetInstance targetInstance : targetInstances) {
                    int status = targetInstance.status();

                    // tracked
                    if (status == 3) {
                        Target target = targetInstance.target();
                        int id = target.runtimeID();
                        // A different tracked target releases the current video so the new one can
                        // claim it.
                        if (active_target != 0 && active_target != id) {
                            video.onLost();
                            video.dispose();
                            video = null;
                            tracked_target = 0;
                            active_target = 0;
                        }
                        ImageTarget imagetarget = (target instanceof ImageTarget ? (ImageTarget) target : null);
                        if (imagetarget == null) {
                            continue;
                        }

                        ArrayList<Image> images = ((ImageTarget) target).images();
                        if (images.size() == 0) {
                            continue;
                        }
                        Image targetImg = images.get(0);
                        // Overlay keeps the target image's aspect: width is the target scale and
                        // height scale × h / w, e.g. scale 1 on a 640×480 image gives 1 × 0.75.
                        float width = imagetarget.scale();
                        Vec2F size = new Vec2F(width, width * targetImg.height() / targetImg.width());

                        // Media is chosen only while no target holds the video; once a video
                        // claims an ID this block is skipped until loss clears tracked_target.
                        if (tracked_target == 0) {

                            if (video == null && video_renderers.size() > 0) {
                                String target_name = target.name();
                                LogUtil.e("ARTRACKER", target_name);

                                // The two bundled targets play the bundled video through renderer
                                // 1, only once that renderer has a texture.
                                if ((target_name.equals("brirorio") || target_name.equals("brirorio_new")) && video_renderers.get(1).texId() != 0) {
                                    video = new ARVideo();
                                    video.openVideoFile("brirorio.mp4", video_renderers.get(1).texId(), scheduler);
                                    current_video_renderer = video_renderers.get(1);
                                } else if (target_name.contains(TRACKER_PLAY_PRE)) {

                                    // E.g. SF_TRACKER_T001 becomes T001; a missing key gives a
                                    // null file name and neither media branch runs.
                                    String target_name_no_tag = target_name.replace(TRACKER_PLAY_PRE, "");

                                    //获取目标对应的播放文件(T001 -> T001.mp4,T002-> T002.png)
                                    trackerPlayFilesNameNoSuffixMap.containsKey(target_name_no_tag);
                                    String trackerPlayFileName = trackerPlayFilesNameNoSuffixMap.get(target_name_no_tag);

                                    String trackedPlayPath = Environment.getExternalStorageDirectory() + "/brirorio/trackerplay/" + trackerPlayFileName;

                                    // A nonzero lastTrackedTime also suppresses the box overlay
                                    // until removeTracker or an unmatched name resets it.
                                    lastTrackedTime = System.currentTimeMillis();

                                    //支持视频 图片两种方式切换
                                    if (trackerPlayFileName != null && (trackerPlayFileName.endsWith(".png") || trackerPlayFileName.endsWith(".jpg"))) {
                                        // Pictures are decoded once per target name; the chosen
                                        // one also becomes pictrueRender, so TAG_TRACKER_TAIAN
                                        // targets later draw it instead of the placeholder.
                                        if (pictrueRenderMap.containsKey(target_name)) {
                                            pictrueRender = pictrueRenderMap.get(target_name);
                                        } else {
                                            pictrueRender = new PictrueRender(BitmapUtil.convertToBitmap(trackedPlayPath));
                                            pictrueRenderMap.put(target_name, pictrueRender);
                                        }
                                        PictrueRender renderer = pictrueRender;
                                        // Pictures set no video, so this branch runs again and
                                        // redraws the picture on each tracked frame.
                                        renderer.render(cameraProjectionMatrix, targetInstance.pose(), size);
                                    } else if (trackerPlayFileName != null && trackerPlayFileName.endsWith(".mp4")) {
                                        // Play videos open as streams from the file path, bound to
                                        // renderer 1 like the bundled video.
                                        video = new ARVideo();

                                        video.openStreamingVideo(trackedPlayPath, video_renderers.get(1).texId(), scheduler);
                                        current_video_renderer = video_renderers.get(1);
                                    }


                                } else if (target_name.contains("tracker1") || target_name.contains("tracker2") || target_name.contains("tracker3") || target_name.contains("tracker4") || target_name.contains("tracker5") || target_name.contains("tracker6")) {


                                    // A new name speaks at once; the same name speaks again only
                                    // after more than 2000 ms since it last spoke, e.g. tracked at
                                    // 0, 1500 and 2500 ms speaks at 0 and 2500.
                                    if (lastTrackerName.equals(target_name)) {
                                        if (System.currentTimeMillis() - lastTrackedTime > 2000) {
                                            lastTrackerName = target_name;
                                            lastTrackedTime = System.currentTimeMillis();

                                            FlyTecManager.getInstance().startSpeak("识别成功", true, null);

                                        }
                                    } else {
                                        lastTrackerName = target_name;
                                        lastTrackedTime = System.currentTimeMillis();
                                        FlyTecManager.getInstance().startSpeak("识别成功", true, null);
                                    }
                                } else if (target_name.contains(TAG_TRACKER_TAIAN)) {

                                    // The same name stays silent for an hour (60 × 60 × 1000 =
                                    // 3,600,000 ms); a new name or a later sighting speaks the
                                    // prompt and posts an EventBus message carrying the target
                                    // name.
                                    if (!lastTrackerName.equals(target_name) || System.currentTimeMillis() - lastTrackedTime > 60 * 60 * 1000) {
                                        lastTrackerName = target_name;
                                        lastTrackedTime = System.currentTimeMillis();
                                        AndroidTTSUtil.getInstance().startSpeak("到达自检作业地点，请开始作业", true);
                                        //通知可以把车传输到后台
                                        EventBus.getDefault().post(new EventBusMsg<>(7000, target_name));
                                    }

                                    // The picture is drawn on every tracked frame, even when the
                                    // notice is suppressed.
                                    if (pictrueRender != null) {
                                        pictrueRender.render(cameraProjectionMatrix, targetInstance.pose(), size);
                                    }


                                } else {
                                    // Other names reset lastTrackedTime so the box overlay is
                                    // drawn for them.
                                    lastTrackedTime = 0;
                                }
                            }


                            // Only an opened video claims the target; pictures and notices leave
                            // tracked_target at 0.
                            if (video != null) {
                                video.onFound();

                                tracked_target = id;
                                active_target = id;
                            }
                        }
                        // update advances playback; the video texture is drawn only when a decoded
                        // frame is available, and its id becomes the return value.
                        if (current_video_renderer != null && video != null) {
                            video.update();
                            if (video.isRenderTextureAvailable()) {
                                //使用矩阵进行贴图渲染
                                recordVideoTexID = current_video_renderer.render(cameraProjectionMatrix, targetInstance.pose(), size);
                            }
                        } else {
                            // The box appears only when no name branch has set lastTrackedTime.
                            if (lastTrackedTime == 0) {
                                if (boxRenderer != null) {
                                    boxRenderer.renderBall(cameraProjectionMatrix, targetInstance.pose(), size);
                                }

                            }
                        }

                        // Images and target taken in this frame are released once drawing no
                        // longer needs them.
                        for (Image img : images) {
                            img.dispose();
                        }
                        target.dispose();
                    }
                    targetInstance.dispose();
                }
                // An empty result means loss: the video pauses via onLost but stays open, and
                // active_target keeps its ID, so the same target returning resumes it while a
                // different one replaces it.
                if (targetInstances.size() == 0) {
                    if (tracked_target != 0) {
                        video.onLost();
                        tracked_target = 0;
                    }
                }
                result.dispose();
            }

            return recordVideoTexID;
        } finally {
            // Releases this call's native handles on every path, including the return inside try.
            iframe.dispose();
            oframe.dispose();
            if (cameraParameters != null)
                cameraParameters.dispose();
            image.dispose();
        }
    }

    /**
     * Drawing-free variant: drains the scheduler, sleeps 10 ms when no frame or input is ready so
     * a calling loop doesn't spin, and calls the callback for each tracked instance. Interruption
     * during the sleep propagates to the caller.
     */
    public void renderByUsb(TrackCallback callback) throws InterruptedException {
        while (scheduler.runOne()) {
        }

        OutputFrame oframe = outputFrameBuffer.peek();
        if (oframe == null) {
            Thread.sleep(10);
            return;
        }
        InputFrame iframe = oframe.inputFrame();
        if (iframe == null) {
            Thread.sleep(10);
            oframe.dispose();
            return;
        }

        try {
            for (FrameFilterResult oResult : oframe.results()) {

                ImageTrackerResult result = (ImageTrackerResult) oResult;
                if (result == null) {
                    continue;
                }

                ArrayList<TargetInstance> targetInstances = result.targetInstances();
                for (TargetInstance targetInstance : targetInstances) {
                    int status = targetInstance.status();

                    // tracked
                    if (status == 3) {
                        if (callback != null)
                            callback.onTracked();
                    }
                    targetInstance.dispose();
                }
                // Same loss handling as render: the video pauses but stays bound to active_target.
                if (targetInstances.size() == 0) {
                    if (tracked_target != 0) {
                        video.onLost();
                        tracked_target = 0;
                    }
                }
                result.dispose();
            }
        } finally {
            iframe.dispose();
            oframe.dispose();
        }
    }


    /**
     * Wraps a camera byte array into an Image sized by cameraParameters.size() and pushes it into
     * the pipeline, stamped with elapsed realtime in seconds, e.g. 5,000,000,000 ns gives 5.0.
     * data must match that size and format; local handles are released in finally.
     */
    public void onPreviewFrame(byte[] data, CameraParameters cameraParameters, int format) {

        // Stored before the sink check, so setOffset sees the orientation even before initialize.
        mCameraParameters = cameraParameters;
        Buffer buf = null;
        Image img = null;
        InputFrame frame = null;
        if (sink == null) {
            return;
        }
        try {
            buf = Buffer.wrapByteArray(data, 0, data.length, true, new FunctorOfVoid() {
                @Override
                public void invoke() {
                }
            });
            img = new Image(buf, format, cameraParameters.size().data[0], cameraParameters.size().data[1]);
            double time = SystemClock.elapsedRealtimeNanos() * 1e-9;
            frame = InputFrame.createWithImageAndCameraParametersAndTemporal(img, cameraParameters, time);
            sink.handle(frame);

        } finally {
            if (buf != null) {
                buf.dispose();
            }
            if (img != null) {
                img.dispose();
            }
            if (frame != null) {
                frame.dispose();
            }
        }
    }

    public void setEncoder(TextureMovieEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    /**
     * Builds the placeholder picture: a fixed fill color with red anti-aliased text at size 50,
     * drawn from x 10 with its baseline at y 50.
     */
    private Bitmap createBitmap() {

        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888); //创建一个500*500的bitmap
        bitmap.eraseColor(Color.parseColor("#9fFFFF00")); //填充颜色

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setTextSize(50);
        paint.setColor(Color.RED);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawText("作业区域", 10, 50, paint);

        return bitmap;
    }

}
