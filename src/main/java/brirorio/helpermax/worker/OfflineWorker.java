/*
 * Records captured audio and video to local files instead of sending them. Each sample is wrapped
 * in a MediaSample stamped with milliseconds since the current file began, encrypted per the
 * configured type, queued, and signalled to a Looper thread started by the constructor. That
 * thread writes one queued item per message through WvpFileWriter. startOfflineWork opens the
 * first file and schedules a split every FILE_DURATION. On each split the storage thread ends the
 * current file and opens a new one. stopOfflineWork cancels the split timer and posts a quit that
 * ends the file and clears the queue, while the shared lock serialises start, stop and every file
 * operation.
 */
package brirorio.helpermax.worker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.RequiresApi;

import com.brirorio.encrypt.EncryptUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.util.AES256Encryption;
import brirorio.helpermax.util.EncoderHelper;
import brirorio.helpermax.util.audio.MyAudioManager;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;
import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages40.EncryptionMessage;
import brirorio.wvp.messages40.MediaSample;
import brirorio.wvp.messages40.WvpMessage;
import brirorio.wvp.messages40.WvpMessageHead;

/**
 * 离线采集的工作者
 */
public class OfflineWorker implements IMediaWorker {

    /**
     * Assigned in startOfflineWork; after that only the storage thread uses it, always while
     * holding lock.
     */
    private WvpFileWriter wvpFileWriter;

    /**
     * Filled by capture threads and drained by the storage thread; each start creates a new queue.
     */
    private MyLinkedBlockingQueue dataQueue;
    private Activity mActivity;
    private Defines.OnWorkStateListener workStateListener;
    /**
     * Sequence number for video samples; audio samples do not advance it.
     */
    private short mediaIndex;

    /**
     * Set true in startOfflineWork and set false only by the storage thread when it handles
     * HANDLER_QUIT.
     */
    private volatile boolean isWorking;
    private MyStorageThread myStorageThread;

    /**
     * The storage thread is started once per worker; startOfflineWork waits on storageHandlerReady
     * until its handler exists.
     */
    public OfflineWorker(Activity activity, Defines.OnWorkStateListener workStateListener, boolean isAudioRecordOpen) {
        mActivity = activity;
        this.workStateListener = workStateListener;
        this.isAudioRecordOpen = isAudioRecordOpen;
        new MyStorageThread().start();
    }

    /**
     * 初始化 DorleRex 音频播放线程
     */
    private DorleRexManager dorleRexManager;
    private String audioMimeType = "opus"; // 音频解码格式
    private int audioChannel = 1; // 音频通道数
    private void initDorleRexManager(){
        // startAudio and stop are static, so the player is driven through the class; this worker
        // is passed in along with the shared audio settings.
        dorleRexManager = DorleRexManager.getInstance(mActivity, AppComm.audioSettings.audioMimeType,AppComm.audioSettings.audioChannel , AppComm.audioSettings.audioSampleRate,AppComm.audioSettings.audioBitrate,this);
        DorleRexManager.startAudio(null);
    }
    /**
     * 释放 QttAudio音频播放线程
     */
    private void releaseDorleRexManager(){
        if (dorleRexManager != null) {
            DorleRexManager.stop();
        }
    }


    /// <summary> 初始化 audioManager 线程</summary>
    private MyAudioManager audioManager;
    private void initAudioManager() {
        audioManager = new MyAudioManager();
        audioManager.init(this);
    }
    /// <summary> 释放 audioManager 线程</summary>
    private void releaseAudioManager() {
        // Assumes initAudioManager ran; releaseAudio chooses this branch with the same encode-type
        // test used at start.
        audioManager.release();
    }
    private boolean isAudioRecordOpen;
    /// <summary> 设置录音开关</summary>
    public void setRecorderOpen(boolean isOpen){
        // Stored in the field and passed to each manager that has already been created.
        isAudioRecordOpen = isOpen;
        if (dorleRexManager != null){
            dorleRexManager.setRecordState(isOpen);
        }
        if (audioManager != null){
            audioManager.setRecorderOpen(isOpen);
        }
    }

    public boolean isWorking() {
        return isWorking;
    }

    public void inQueueVideoData(byte[] data){
        if (dataQueue != null && isWorking){
            MediaSample mediaVideo = new MediaSample();
            mediaVideo._encodeType = EncoderHelper.getVideoEncodeType();
            // Milliseconds since the current file started; because files split every hour, this
            // normally stays near 3,600,000 at most, well within int range.
            mediaVideo._timestamp = (int)(System.currentTimeMillis() - startTimeMillis);
            mediaVideo._index = mediaIndex;
            mediaVideo._sampleData = data;
            /// 防止序号溢出
            if (mediaIndex == Short.MAX_VALUE){
                mediaIndex = 0;
            }
            mediaIndex++;
            byte[] byteData = mediaVideo.toFullMessageBytes();
            // Encryption runs on the capture thread before queuing, so the storage thread only
            // writes finished bytes; one HANDLER_NEW_DATA_IN message is sent for each queued item.
            dataQueue.offer(doEncrypt(byteData));
            storageThreadHandler.sendEmptyMessage(HANDLER_NEW_DATA_IN);
        }
    }

    @Override
    public void inQueueAudioData(byte[] data) {
        // Null audio is dropped; audio samples use the configured audio encode type and carry no
        // sequence index.
        if (dataQueue != null && isWorking && data != null){
            MediaSample mediaAudio = new MediaSample();
            mediaAudio._encodeType = AppComm.audioSettings.audioEncodeType;
            mediaAudio._timestamp = (int)(System.currentTimeMillis() - startTimeMillis);
            mediaAudio._sampleData = data;
            byte[] byteData = mediaAudio.toFullMessageBytes();
            dataQueue.offer(doEncrypt(byteData));
            storageThreadHandler.sendEmptyMessage(HANDLER_NEW_DATA_IN);
        }
    }

    public static final int HANDLER_RESTART_STORAGE = 100;
    public static final int HANDLER_NEW_DATA_IN = 101;
    public static final int HANDLER_QUIT = 102;
    private Handler storageThreadHandler;
    /**
     * Counted down by the storage thread after it assigns storageThreadHandler, and awaited in
     * startOfflineWork before isWorking can become true, so the handler is set before any message
     * is sent.
     */
    private final CountDownLatch storageHandlerReady = new CountDownLatch(1);
    private long startTimeMillis = 0;
    private int m_EncryptionType = 0;
    /**
     * Re-keyed with the login password in startOfflineWork when that password is non-null, as is
     * m_EncryptKey below.
     */
    private AES256Encryption m_AES = new AES256Encryption("123456");
    private String m_EncryptKey = "123456";
    // 默认视频文件分割间隔 ： 1 小时
    private long FILE_DURATION = (60 * 60) * 1000;

    /**
     * Runs a Looper so file writes happen on one thread in message order; the handler is created
     * inside run so it binds to this thread's Looper.
     */
    class MyStorageThread extends Thread {
        @Override
        @RequiresApi(api = 19)
        public void run() {
            super.run();
            Looper.prepare();
            storageThreadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case HANDLER_RESTART_STORAGE:{
                            // endRecord still receives the old start time; resetting
                            // startTimeMillis afterwards makes timestamps in the new file restart
                            // from 0.
                            synchronized (lock){
                                try {
                                    byte[] checkStringByte = Util.getMd5("SFSC").getBytes(StandardCharsets.US_ASCII);
                                    wvpFileWriter.endRecord(startTimeMillis, doEncrypt(checkStringByte));
                                    startTimeMillis = System.currentTimeMillis();
                                    wvpFileWriter.generateNewFile();
                                    wvpFileWriter.writeHeader();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                        case HANDLER_NEW_DATA_IN:{
                            synchronized (lock){
                                // Each message writes exactly one item; because only this thread
                                // removes items, the size check keeps take() from blocking.
                                if (isWorking && dataQueue != null && dataQueue.size() > 0) {
                                    try {
                                        wvpFileWriter.writeByteData(dataQueue.take());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    // An empty queue, such as after HANDLER_QUIT cleared it, means
                                    // the message is used up with a 1 ms pause and nothing is
                                    // written.
                                    try {
                                        sleep(1);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                        break;
                        case HANDLER_QUIT:{
                            synchronized (lock){
                                try {
                                    byte[] checkStringByte = Util.getMd5("SFSC").getBytes(StandardCharsets.US_ASCII);
                                    wvpFileWriter.endRecord(startTimeMillis, doEncrypt(checkStringByte));
                                    // Cleared here on the storage thread, so until this message
                                    // runs the inQueue methods still accept samples and
                                    // startOfflineWork still returns "workingnow"; samples queued
                                    // in that window are discarded by clear.
                                    isWorking = false;
                                    dataQueue.clear();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        break;
                    }
                }
            };
            // Counted down only after the handler is assigned, so waiters see a non-null handler.
            storageHandlerReady.countDown();
            Looper.loop();

        }
    }

    TimerTask storageSplitTask;
    Timer storageSplitTimer;

    /**
     * 开始离线工作，在这里会启动音频
     */
    public String startOfflineWork(int imageWidth, int imageHeight, String recorderName, String recorderCode) throws Exception{

        synchronized(lock){
            String workResult = "success";
            if (isWorking) {
                return "workingnow";
            }
            // The storage thread counts down without taking lock, so waiting here while holding
            // lock cannot stall on that thread.
            storageHandlerReady.await();
            dataQueue = new MyLinkedBlockingQueue();

            // The encryption type and key are read once per session, so settings changes take
            // effect at the next start.
            m_EncryptionType = AppComm.baseSet.encryptionType;
            if (AppComm.loginSettings.password != null){
                m_EncryptKey = AppComm.loginSettings.password;
                m_AES.resetKey(m_EncryptKey);
            }
            // 编码类型 30、29 使用 DorleRex，其余使用 MyAudioManager
            if (AppComm.audioSettings.audioEncodeType != 30 &&
                    AppComm.audioSettings.audioEncodeType != 29){
                initAudioManager();
            }else{
                initDorleRexManager();
            }

            startTimeMillis = System.currentTimeMillis();
            // The writer receives the same start time that sample timestamps are measured from.
            wvpFileWriter = new WvpFileWriter(imageWidth, imageHeight, recorderName, recorderCode, startTimeMillis, "/brirorio/offline/videos/");
            // The header is written here under the lock, so isWorking is true before this method
            // returns and a failed header write reaches the caller.
            try {
                wvpFileWriter.writeHeader();
            } catch (IOException e) {
                releaseAudio();
                throw e;
            }
            // Set only after the header is written, so no sample is queued ahead of the header.
            isWorking = true;

            storageSplitTimer = new Timer();
            storageSplitTask = new TimerTask() {
                @Override
                public void run() {
                    storageThreadHandler.sendEmptyMessage(HANDLER_RESTART_STORAGE);
                }
            };
            // First split after FILE_DURATION (3,600,000 ms), then every FILE_DURATION; the task
            // only posts a message, so splits run on the storage thread in order with pending
            // writes.
            storageSplitTimer.schedule(storageSplitTask, FILE_DURATION, FILE_DURATION);

            return workResult;
        }
    }

    Object lock = new Object();
    public void stopOfflineWork() {

        synchronized (lock){
            // The split timer is cancelled even when not working, so no HANDLER_RESTART_STORAGE is
            // posted after the session ends.
            if (storageSplitTask != null){
                storageSplitTask.cancel();
            }
            if (storageSplitTimer != null){
                storageSplitTimer.purge();
                storageSplitTimer.cancel();
            }
            if (!isWorking)
                return;
            // The quit message is queued behind pending write messages, so samples queued before
            // this point are written before the file is ended.
            storageThreadHandler.sendEmptyMessage(HANDLER_QUIT);
            // Audio is released on the calling thread while the storage thread is still finishing
            // the file.
            releaseAudio();
        }
    }

    private void releaseAudio() {
        if (AppComm.audioSettings.audioEncodeType != 30 &&
                AppComm.audioSettings.audioEncodeType != 29){
            releaseAudioManager();
        }else{
            releaseDorleRexManager();
        }
    }

    // 加密类型：0 不加密，11 AES，255 EncryptUtils
    private byte[] doEncrypt(byte[] sendBuffer){
        byte[] encryptBuffer = null;
        // A buffer with a valid WVP head is split so the head stays plain and only the body is
        // encrypted, wrapped in an EncryptionMessage of type 0x0E; other buffers are encrypted
        // whole below.
        if (WvpMessageHead.checkMessageHead(sendBuffer) && m_EncryptionType != 0){
            List<byte[]> spliteMessage = WvpMessage.splitHeadBody(sendBuffer);
            byte[] headBuffer = spliteMessage.get(0);
            byte[] bodyBuffer = spliteMessage.get(1);
            EncryptionMessage em = new EncryptionMessage();
            em.messageType = 0x0E;
            em.encryptionType = m_EncryptionType;
            em.headBuffer = headBuffer;
            switch(m_EncryptionType)
            {
                case 11:
                    try {
                        em.bodyBuffer = m_AES.encrypt(bodyBuffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 255:
                    try {
                        em.bodyBuffer = EncryptUtils.encrypt(m_EncryptKey, bodyBuffer);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            encryptBuffer = em.toFullMessageBytes();
        }else{
            switch (m_EncryptionType)
            {
                case 0:
                    // Type 0 returns the input unchanged.
                    encryptBuffer = sendBuffer;
                    break;
                case 11:
                    try {
                        encryptBuffer = m_AES.encrypt(sendBuffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 255:
                    try {
                        encryptBuffer = EncryptUtils.encrypt(m_EncryptKey, sendBuffer);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        return encryptBuffer;
    }
}
