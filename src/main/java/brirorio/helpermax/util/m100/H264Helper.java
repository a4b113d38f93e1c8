/*
 * Wraps an Android Camera and MediaRecorder to capture H.264 video, and supplies byte-stream
 * parsers that pull codec configuration and NAL unit lengths out of recorded container data. Begin
 * must run before either recording method, because both use the camera it opens and the
 * SurfaceView it stores for preview. Each recording method unlocks the camera, builds a new
 * recorder, starts it and blocks the caller for the requested time without stopping it.
 * resetCameraAndRecorder later resets and releases the recorder, then locks and releases the
 * camera. The static parsers share no state and work only by reading forward through the stream
 * they are given.
 */
package brirorio.helpermax.util.m100;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 处理H264
 */

public class H264Helper {


    //私有成员
    private Camera m_Camera;

    /**
     * Created anew by each recording method; released and nulled by resetCameraAndRecorder.
     */
    private MediaRecorder m_recorder;

    /**
     * Set by Begin; both recording methods use its surface as the recorder's preview display and
     * fail with a NullPointerException if Begin has not run.
     */
    private  SurfaceView m_surfaceView;




    /**
     * Returns false only when no camera object is available after the open attempt; the view is
     * stored either way.
     */
    public  boolean Begin(SurfaceView surfaceView)
    {
        m_surfaceView=surfaceView;

        m_Camera = getCameraInstance();
        if (m_Camera==null) {
            return false;
        }
        return true;
    }

    public void setCamera(Camera camera) {
        this.m_Camera = camera;
    }


    /**
     * Check if this device has a camera
     */
    public boolean checkCameraHardware(Context context,
                                        final Handler mCameraHandler, int cameraType) {

        // Type 0 checks for the back-facing camera feature; every other value checks for a
        // front-facing one.
        if (cameraType == 0) {
            if (context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA)) {

                return true;
            } else {

                return false;
            }
        } else {
            if (context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FRONT)) {

                return true;
            } else {

                return false;
            }
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public Camera getCameraInstance() {
        try {
            // If open throws, the exception is dropped and the field keeps whatever camera it held
            // before, possibly null, and that is what is returned.
            m_Camera = Camera.open();
        } catch (Exception e) {
        }
        return m_Camera;
    }

    private boolean RecordH264ToFile(File file, int videoWidth,
                                    int videoHeight, long recordTime) throws IOException {
        // Hands the camera over to MediaRecorder; it stays unlocked until resetCameraAndRecorder
        // locks it again.
        m_Camera.unlock();

        m_recorder = new MediaRecorder();
        m_recorder.setCamera(m_Camera);

        // MediaRecorder requires sources before the output format, and the format before encoders,
        // sizes and the output target, so these calls cannot be reordered.
        m_recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        m_recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        m_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        SurfaceHolder   sfHolder=m_surfaceView.getHolder();
        m_recorder.setPreviewDisplay(sfHolder.getSurface());
        // 1024*1000 gives 1,024,000 bits per second.
        m_recorder.setVideoEncodingBitRate(1024*1000);
        m_recorder.setVideoFrameRate(24); // 设置帧数
        m_recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        m_recorder.setVideoSize(videoWidth, videoHeight);
        m_recorder.setOutputFile(file.getPath());

        m_recorder.
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        m_recorder.setAudioEncodingBitRate(13200);

        m_recorder.setAudioChannels(1);
        m_recorder.setAudioSamplingRate(16000);
        // A maximum duration of zero disables the recorder's time limit.
        m_recorder.setMaxDuration(0);
        m_recorder.setOrientationHint(0);

        try {
            m_recorder.prepare();
            m_recorder.start();

        } catch (Exception e) {
            return false;
        }

        try {
            // Blocks the calling thread for recordTime milliseconds while recording goes on; the
            // recorder is not stopped here, so it keeps running after the method returns.
            Thread.sleep(recordTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Video-only variant writing to an open file descriptor at 30 fps; any exception, including an
     * interrupt during the wait, is printed and reported as false.
     */
    private boolean RecordH264ToInternalFile(FileDescriptor fd, int videoWidth,
                                             int videoHeight, long recordTime) throws IOException {
        try{
            m_Camera.unlock();
            m_recorder = new MediaRecorder();
            m_recorder.setCamera(m_Camera);
            m_recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            m_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            SurfaceHolder sfHolder=m_surfaceView.getHolder();
            m_recorder.setPreviewDisplay(sfHolder.getSurface());
            m_recorder.setVideoEncodingBitRate(1024*1000);
            m_recorder.setVideoFrameRate(30); // 设置帧数
            m_recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            m_recorder.setVideoSize(videoWidth, videoHeight);
            m_recorder.setOutputFile(fd);

            m_recorder.prepare();
            m_recorder.start();

            Thread.sleep(recordTime);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Reads a first chunk into a 2000-byte array and copies it to a file on external storage, then
     * keeps reading the same stream after that chunk to look for the marker. On a match it returns
     * SPS then PPS, each prefixed by a start code. If the marker never appears it returns the raw
     * first chunk, and it returns null when the stream is null.
     */
    private static byte [] GetSpsAndPps(InputStream fis)
    {
        byte [] resultBuffer=null;

        int value;
        byte []sps;
        byte []pps;
        // Four-byte Annex B start code written before each parameter set.
        byte [] headBuffer=new byte[]{0x00,0x00,0x00,0x01};

        // DataInputStream adds no buffering of its own, so readShort and readFully continue from
        // the exact position the byte scan reaches through fis.
        DataInputStream dis=new DataInputStream(fis);

        ByteArrayOutputStream result=new ByteArrayOutputStream();

        if (fis!=null)
        {
            try {
                // The array is 2000 bytes whatever read returns, so a shorter stream leaves
                // trailing zeros, which are written to the file as well.
                resultBuffer=new byte[2000];
                fis.read(resultBuffer);

            } catch (IOException e) {
                e.printStackTrace();
            }

            File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+
                    "/resultbuffer.text");


            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream fos= null;

            try {
                fos = new FileOutputStream(file);
                fos.write(resultBuffer);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 查找 "avcC" 标记，其后为SPS和PPS
            try{

                while ((value = fis.read())!=-1)
                {
                    if (value==0x61)
                    {
                        value = fis.read();
                        if(value==0x76)
                        {
                            value = fis.read();

                            if(value==0x63){
                                value = fis.read();
                                if(value==0x43)
                                {
                                    // Skips six bytes after the marker, then reads a big-endian
                                    // 16-bit SPS length; the PPS length follows one skipped byte.
                                    // Example: lengths 10 and 4 give 4+10+4+4 = 22 bytes.
                                    fis.skip(6);
                                    short length =dis.readShort();

                                    sps=new byte[length];
                                    dis.readFully(sps);
                                    result.write(headBuffer);
                                    result.write(sps);

                                    fis.skip(1);
                                    length =dis.readShort();
                                    pps=new byte[length];
                                    dis.readFully(pps);
                                    result.write(headBuffer);
                                    result.write(pps);

                                    resultBuffer =result.toByteArray();

                                    result.reset();
                                    result.close();
                                    // Only the first marker is used.
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return resultBuffer;
    }



    /**
     * Scans for two zero bytes in a row, then reads the next two as an unsigned big-endian length
     * and returns it if nonzero; a zero length resumes the scan. Example: 00 00 01 2C returns 300.
     * Returns -1 when the stream ends during the scan; readUnsignedShort throws EOFException if
     * the stream ends inside the length.
     */
    public static int getNaluLength(DataInputStream dis) throws IOException {
        int value;
        int length=0;
        while ((value = dis.read())!=-1)
        {
            if (value==0x0)
            {
                value = dis.read();
                if (value==0x0)
                {
                    length=dis.readUnsignedShort();
                    if (length!=0)
                    {
                        break;
                    }

                }
            }
        }
        // 流结束时返回-1
        if (value==-1)
        {
            return -1;
        }
        return length;
    }

    // 跳过数据直到 "mdat" 标记之后
    public static void skipByte(DataInputStream dis)
    {
        // A null stream is ignored. Matching is byte by byte, so on return the stream sits just
        // after the four marker bytes, or at its end if none was found; read errors are printed
        // and swallowed.
        if (dis!=null)
        {
            int value;
            try{
                while ((value = dis.read())!=-1)
                {
                    if (value==0x6d)
                    {
                        value = dis.read();
                        if(value==0x64)
                        {
                            value = dis.read();
                            if(value==0x61){
                                value = dis.read();

                                if(value==0x74)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Releases without a lock call; nulling the field makes repeated calls do nothing.
     */
    public void releaseCamera(){
        if (m_Camera != null){
            m_Camera.release();
            m_Camera = null;
        }
    }

    /**
     * Both branches release the recorder before locking the camera back and releasing it, and null
     * each field so a repeated call does nothing. On API level 10 and below the only difference is
     * that an exception from reset is ignored.
     */
    private void resetCameraAndRecorder(){
        if (Build.VERSION.SDK_INT > 10){
            if (m_recorder != null) {
		        /* 重置 */
                m_recorder.reset();
		        /* 释放 */
                m_recorder.release();
                m_recorder = null;
            }

            if(m_Camera != null)
            {
                m_Camera.lock();
                m_Camera.release();
                m_Camera = null;
            }
        }else{
	         /* release the recorder object */
            if (m_recorder != null) {
		        /* 重置 */
                try{
                    m_recorder.reset();
                }catch (Exception e) {

                }

		        /* 释放 */
                m_recorder.release();
                m_recorder = null;
            }
            if (m_Camera != null) {
		         /* take camera access back from MediaRecorder */
                m_Camera.lock();
		         /* release the camera for other applications */
                m_Camera.release();
                m_Camera = null;

            }
        }

    }

    /**
     * Plain holder of encoding settings with public mutable fields and no behavior.
     */
    public static final class EncodeEntity {
        public int fps; // 帧率
        public byte[] header; // 记录SPS或PPS的数组

        public String resolutionName;
        public int cacheSize; // 缓存空间
    }

}
