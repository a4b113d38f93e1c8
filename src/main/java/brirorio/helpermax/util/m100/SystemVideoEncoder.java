/*
 * Turns MediaRecorder's H.264 output into a stream of start-code-prefixed NAL units delivered to a
 * callback. prepareEncode connects a pair of local sockets and points the recorder's output at the
 * sending end. startEncodeAndQueue then starts a thread whose loop reads the receiving end, skips
 * the container bytes up to the media data and converts each length-prefixed unit. I-frames get
 * the configured SPS/PPS bytes placed in front before delivery. stopEncode ends the loop, releases
 * the recorder, closes the sockets and clears the process-wide instance that MREncoder reuses.
 */
package brirorio.helpermax.util.m100;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.IOException;

import brirorio.Defines;
import brirorio.helpermax.util.LogUtil;

/**
 * 类说明：使用系统MediaRecorder进行编码视频流
 */

public class SystemVideoEncoder implements Runnable, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private final static  String TAG="SystemVideoEncoder";

    private Defines.OnOut246DataCallback mCallback;

    /**
     * Process-wide instance read through getInstance; stopEncode sets it back to null.
     */
    private static SystemVideoEncoder systemVideoEncoder = null;

    private MediaRecorder m_Recoder;

    private LocalSocket sender;
    private LocalSocket receiver;
    private LocalServerSocket lss;

    private DataInputStream dataInputStream;

    private Camera mCamera;
    private SurfaceView surfaceView;
    private short mediaIndex;
    private long startTimeMillis;
    /**
     * Set true when the read loop starts and false by stopEncode, which ends the loop after its
     * current unit; run returns at once while it is true. If an exception ends the loop, it stays
     * true until stopEncode runs.
     */
    public boolean isRunning = false;
    /**
     * The length of the first unit after the media-data marker comes from getNaluLength's scan;
     * once this is cleared, every later unit, even in a later run, is read with a four-byte
     * length.
     */
    public boolean isFirstTime = true;
    private int afterSkipByteFirstNaluLength;
    /**
     * The sps bytes given to prepareEncode, copied in front of every I-frame.
     */
    private byte[] m_CurrentEncodParams = null;

    public SystemVideoEncoder(Camera mCamera,SurfaceView surfaceView){
        this.mCamera = mCamera;
        this.surfaceView = surfaceView;
    }

    public static SystemVideoEncoder getInstance() {
        return systemVideoEncoder;
    }

    public static void setSystemVideoEncoder(SystemVideoEncoder systemVideoEncoder){
        SystemVideoEncoder.systemVideoEncoder = systemVideoEncoder;
    }

    /**
     * Prepare encoding objects
     */
    public void prepareEncode(int width, int height,
                              byte[] sps,
                              int cacheSize, int bitRate, int frameRate, int recordOrientation) {
        try {
            // Socket setup must come first because initRecorder writes to the sender's descriptor;
            // an IOException here calls stopEncode, which also clears the shared instance.
            initLocalSocket(cacheSize);
            m_CurrentEncodParams = sps;
            // Blocks the caller for one second before the recorder starts; an interrupt here skips
            // the recorder setup.
            Thread.sleep(1000);

            initRecorder(mCamera, surfaceView, width,height, bitRate, frameRate, recordOrientation);


        } catch (IOException e) {
            e.printStackTrace();
            stopEncode();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    /**
     * Encode and queue to data Queue
     */
    public void startEncodeAndQueue(){
        // Each call starts a new thread; run turns a second one away while a loop is active.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * 停止录像机，关闭Socket
     */
    public void stopEncode() {
        isRunning = false;
        releaseRecorder();
        closeLocalSocket();
        systemVideoEncoder = null;
    }

    @Override
    public void run(){
        if(isRunning){
            //已经在循环编码中，返回即可
            return;
        }
        startTimeMillis = System.currentTimeMillis();
        encodeAndQueue();
    }


    /**
     * The client connect completes against the listening server socket, so the following accept
     * returns the server-side peer on this same thread. Both ends get cacheBufferSize bytes of
     * send and receive buffer; the method returns true or throws.
     */
    private boolean initLocalSocket(int cacheBufferSize) throws IOException{
        boolean ret = false;

        receiver = new LocalSocket();
        lss = new LocalServerSocket("brirorio-test");
        receiver.connect(new LocalSocketAddress("brirorio-test"));
        receiver.setReceiveBufferSize(cacheBufferSize);
        receiver.setSendBufferSize(cacheBufferSize);
        sender = lss.accept();
        sender.setReceiveBufferSize(cacheBufferSize);
        sender.setSendBufferSize(cacheBufferSize);

        dataInputStream = new DataInputStream(receiver.getInputStream());
        ret = true;
        return ret;
    }

    private void closeLocalSocket() {
        // Returns if the sockets were never opened or are already closed; each close is tried
        // separately so one failure does not skip the rest.
        if(lss == null){
            return;
        }
        try{
            receiver.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        try{
            sender.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        try{
            lss.close();
        }
        catch (IOException e){
            e.printStackTrace();
        }
        try{
            dataInputStream.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        receiver = null;
        sender = null;
        lss = null;
        dataInputStream = null;
    }




    private void initRecorder(Camera camera, SurfaceView surfaceView,
                              int width, int height, int bitRate, int frameRate, int recordOrientation){
        // Without a camera no recorder is created and nothing is written to the socket.
        if(camera == null){
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the encode size; continuous video focus is applied only when
        // the camera lists it.
        parameters.setPreviewSize(width,height); // 设置预览大小
        boolean isSupportContiniousFocus = parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        if(isSupportContiniousFocus){
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
        // Preview stops and the camera is unlocked so MediaRecorder can take it over.
        camera.stopPreview();
        camera.unlock();

        if(m_Recoder == null){
            m_Recoder = new MediaRecorder();
            m_Recoder.reset();
        }else {
            m_Recoder.reset();
        }

        /*
         * The following code must be in the order
         * */

        m_Recoder.setCamera(camera);
        m_Recoder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        m_Recoder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        m_Recoder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        // MREncoder passes 262,144, 1,048,576 or 3,145,728 bits per second, depending on the
        // width.
        m_Recoder.setVideoEncodingBitRate(bitRate);
        m_Recoder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        m_Recoder.setVideoSize(width, height);
        // Recorded data goes into the socket pair instead of a file, and the read loop consumes it
        // from there.
        m_Recoder.setOutputFile(sender.getFileDescriptor());

        // A failed prepare or start calls stopEncode, which closes the sockets and clears the
        // shared instance.
        try {
            m_Recoder.prepare();
            m_Recoder.start();

        } catch (Exception e) {

            e.printStackTrace();
            stopEncode();
        }
    }

    public void releaseRecorder(){
        if (m_Recoder != null) {
            try {
                // Listeners and preview are cleared before stop; an exception in any step is
                // printed and the remaining steps, including nulling the field, are skipped.
                surfaceView = null;
                m_Recoder.setOnErrorListener(null);
                m_Recoder.setOnInfoListener(null);
                m_Recoder.setPreviewDisplay(null);
                m_Recoder.stop();
		        /* 重置 */
                m_Recoder.reset();
		        /* 释放 */
                m_Recoder.release();
                m_Recoder = null;
            } catch(Exception e) {
                System.out.print(e.toString());
            }
        }
    }

    private void releaseCamera(){
        if(mCamera != null){

            // Locking first takes the camera back from MediaRecorder before it is released.
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }


    private void encodeAndQueue(){
        long startTime = System.currentTimeMillis();
        long tmpPts = System.currentTimeMillis();
        long frameCount = 0;
        isRunning = true;
        byte[] naluPayload;
        int naluLength;
        try{
            // A fresh stream over the receiver replaces the one from initLocalSocket; both read
            // the same socket input.
            dataInputStream = new DataInputStream(receiver.getInputStream());
            // Consumes container bytes up to the media-data marker so the loop starts at unit
            // data.
            H264Helper.skipByte(dataInputStream);

            if(isFirstTime){
                try{
                    afterSkipByteFirstNaluLength = H264Helper.getNaluLength(dataInputStream);
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            int pts = 0;

            while(isRunning){
                frameCount = frameCount + 1;


                if(isFirstTime){

                    isFirstTime = false;
                    // The four leading bytes stay zero except index 3, forming the 00 00 00 01
                    // start code; a 300-byte unit gives a 304-byte array. A failed readFully is
                    // only logged, so the unit is still delivered with whatever was filled.
                    naluPayload = new byte[4 + afterSkipByteFirstNaluLength];
                    naluPayload[3] = (byte) 0x01;
                    try{
                        dataInputStream.readFully(naluPayload , 4 , afterSkipByteFirstNaluLength);
                    }catch (Exception e){
                        LogUtil.e(TAG , e.toString());
                    }

                }else {
                    // Later units carry a four-byte big-endian length; readInt throws at end of
                    // stream, which ends the loop through the outer catch.
                    naluLength = dataInputStream.readInt();
                    naluPayload = new byte[4 + naluLength];
                    naluPayload[3] = (byte)0x01;
                    try{
                        dataInputStream.readFully(naluPayload , 4 , naluLength);
                    }catch (Exception e){
                        LogUtil.e(TAG, e.toString());
                    }

                }
                // I帧前加上SPS/PPS
                if (IsVideoFrameI(naluPayload)){
                    // The result is the parameter bytes followed by the start-coded unit.
                    byte [] result=new byte[m_CurrentEncodParams.length+naluPayload.length];

                    System.arraycopy(m_CurrentEncodParams,0,result,0,m_CurrentEncodParams.length);
                    System.arraycopy(naluPayload,0,result,m_CurrentEncodParams.length,naluPayload.length);
                    inQueueVideoData(result);
                }else {
                    inQueueVideoData(naluPayload);
                }

                // Frame duration in ms is 33 for the first 30 frames, then the running average; 62
                // frames in 2000 ms give 2000/62 = 32. tmpPts accumulates these durations from the
                // start time.
                pts = 33;
                if(frameCount > 30){
                    long elapseTime = System.currentTimeMillis() - startTime;
                    pts = (int) (elapseTime / frameCount);
                }
                tmpPts += pts;

            }
            isRunning = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inspects the NAL header after the 4-byte start code. Type 5, an IDR slice, counts directly,
     * as in 0x65 & 0x1f = 5. Types 28 and 29, FU-A and FU-B fragments, count only when the next
     * byte holds type 5 with start bit 0x80 set, as in 0x7C followed by 0x85. Arrays shorter than
     * five bytes are not I-frames.
     */
    private boolean IsVideoFrameI(byte[] videoData)
    {
        if (videoData == null || videoData.length < 5){
            return false;
        }
        int offset=4;
        int fragment_type = (videoData[offset + 0]) & 0x1f;
        int nal_type = (videoData[offset + 1]) & 0x1f;
        int start_bit = videoData[offset + 1] & 0x80;

        if ((fragment_type == 28 || fragment_type == 29) && nal_type == 5
                && start_bit == 128) {

            return true;
        } else if (fragment_type == 5) {

            return true;
        }
        return false;
    }

    public void inQueueVideoData(byte[] outBufData){
        // Without a callback the unit is dropped.
        if(mCallback!=null){
            mCallback.onOut246Data(outBufData);
        }
    }


    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    /**
     * Replaces any earlier callback; MREncoder sets it in init.
     */
    public void setH264DataCallback(Defines.OnOut246DataCallback callback) {
        this.mCallback=callback;
    }


}
