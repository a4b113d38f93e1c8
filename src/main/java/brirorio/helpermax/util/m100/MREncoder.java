/*
 * Configures and drives the shared SystemVideoEncoder for a camera preview. init must run first:
 * it records the preview size and either reuses the process-wide encoder or creates and registers
 * one, then attaches the H.264 data callback. startSystemVideoEncoder picks the SPS bytes and bit
 * rate for the preview width, prepares the encoder and starts its reading thread.
 * stopSystemVideoEncoder stops it.
 */
package brirorio.helpermax.util.m100;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import brirorio.Defines;

/**
 * 管理系统编码视频源
 * */

public class MREncoder {
    /**
     * Set by init and read when the encoder starts; the width selects the SPS and bit rate.
     */
    private int mPreviewHeight;
    private int mPreviewWidth;


    /**配置参数*/
    private byte[] sps;
    /**
     * Filled together with sps by calculateSpsAndBitrate before each start.
     */
    int bitRate;

    private SystemVideoEncoder systemRecorder;

    private Context mContext;

    private Defines.OnOut246DataCallback mCallback;

    public MREncoder(Context mContext, Defines.OnOut246DataCallback callback){
        this.mCallback=callback;
        this.mContext=mContext;

    }


    /**
     * 初始化录像机
     *
     * */
    public void init(Camera camera, SurfaceView sv, int previewWidth, int previewHeight){

        this.mPreviewHeight = previewHeight;
        this.mPreviewWidth = previewWidth;

        /**初始化系统录像机*/
        if(SystemVideoEncoder.getInstance() != null){
            // An existing shared encoder keeps the camera and view it was built with; only its
            // callback is replaced, so the camera and view given here are not applied to it.
            systemRecorder = SystemVideoEncoder.getInstance();
            systemRecorder.setH264DataCallback(mCallback);
        }else {
            // Registering the new encoder makes later init calls reuse it until stopEncode clears
            // the shared instance.
            systemRecorder = new SystemVideoEncoder(camera,sv);
            SystemVideoEncoder.setSystemVideoEncoder(systemRecorder);
            systemRecorder.setH264DataCallback(mCallback);
        }
    }

    /**
     * 开启系统Video编码器
     * */
    public void startSystemVideoEncoder(){
        try{
            // Only widths 320, 640 and 1280 have an sps and bitRate; any other width throws, so
            // the encoder is not started.
            calculateSpsAndBitrate(this.mPreviewWidth);
            // Uses a 1024*1024-byte socket buffer, 30 fps and orientation 0; for width 640 the bit
            // rate is 1024*1024 = 1,048,576.
            systemRecorder.prepareEncode(mPreviewWidth, mPreviewHeight, sps, 1024*1024,
                    bitRate, 30, 0);
            systemRecorder.startEncodeAndQueue();
        }catch (Exception e){
            // Exceptions do not reach the caller.
            String s = "videoRecorder异常 " + e.getMessage();
        }
    }

    /**
     * 停止系统video编码器
     * */
    public void stopSystemVideoEncoder(){
        // Does nothing before init; stopEncode also clears the shared instance.
        if(systemRecorder != null){
            systemRecorder.stopEncode();
        }
    }


    private void calculateSpsAndBitrate(int width){
        switch (width) {
            case 320:
                sps = Defines.RESOLUTION320240;
                bitRate = 1024*256;
                break;
            case 640:
                sps = Defines.RESOLUTION640480;
                bitRate = 1024*1024;
                break;
            case 1280:
                sps = Defines.RESOLUTION1280720;
                bitRate = 1024*3072;
                break;
            default:
                throw new IllegalArgumentException("No sps for preview width " + width);
        }
    }
}
