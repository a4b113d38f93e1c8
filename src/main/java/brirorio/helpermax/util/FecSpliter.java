/*
 * A worker thread that takes raw media packets from a shared split queue, hands each valid audio
 * or video packet to MyFecManager under the id set by setFecNID, and gets the processed output
 * back through three callbacks. Video output is wrapped and offered to the UDP send queue, audio
 * output to the separate audio send queue, and nack data goes to the listener set with
 * setNackListener. setFecNID should be called before start, since until then run passes the
 * default id 0 and no callbacks are registered.
 */
package brirorio.helpermax.util;

import com.sd.spacelove.CSDInterface;

import brirorio.Defines;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;
import brirorio.wvp.messages40.FecPackage;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackageVideo;
import brirorio.wvp.messages40.NackPackage;

public class FecSpliter extends Thread {
    private int mNid;
    /**
     * Volatile so that a stopMe call from another thread is seen by the run loop; the loop checks
     * it only after take returns.
     */
    private volatile boolean m_IsWorking = false;

    public MyLinkedBlockingQueue m_SplitQueue = null; //接收要处理的数据队列
    public MyLinkedBlockingQueue m_UdpSendQueue = null;//给udp客户端发送数据的队列
    public MyLinkedBlockingQueue m_UdpAudioSendQueue = null;//给udp客户端发送语音的队列

    public FecSpliter(MyLinkedBlockingQueue SPLTQueue, MyLinkedBlockingQueue UdpSendQueue, MyLinkedBlockingQueue UdpAudioSendQueue) {
        m_SplitQueue = SPLTQueue;
        m_UdpSendQueue = UdpSendQueue;
        m_UdpAudioSendQueue = UdpAudioSendQueue;
    }
    private CSDInterface.OnDataHandledCallBack videoSplitListener = new CSDInterface.OnDataHandledCallBack() {
        @Override
        public void onDataHandledCallBack(int nlen, byte[] bytes) {
            // FecPackage type 1 marks video here and type 0 marks audio in the audio callback; if
            // toBytes throws, the trace is printed and the packet is dropped.
            FecPackage fp = new FecPackage(1, bytes);
            try {
                byte[] donebuffer = fp.toBytes();
                m_UdpSendQueue.offer(donebuffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private CSDInterface.OnDataHandledCallBack audioSplitListener = new CSDInterface.OnDataHandledCallBack() {
        @Override
        public void onDataHandledCallBack(int nlen, byte[] bytes) {
            FecPackage fp = new FecPackage(0, bytes);
            try {
                byte[] donebuffer = fp.toBytes();
                m_UdpAudioSendQueue.offer(donebuffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private CSDInterface.OnDataHandledCallBack nackSendListener = new CSDInterface.OnDataHandledCallBack() {
        @Override
        public void onDataHandledCallBack(int nlen, byte[] bytes) {
            // The listener field is read when the callback fires, so setNackListener may be called
            // before or after setFecNID; with no listener the nack data is discarded.
            NackPackage nack = new NackPackage();
            nack.dataType = 1;
            nack.nackData = bytes;
            if (m_NackListener != null) {
                m_NackListener.OnFindMessage(nack, (short) 0);
            }
        }
    };
    public void setFecNID(int nid) {
        mNid = nid;

        MyFecManager.setAudioSplitListener(nid, audioSplitListener);
        MyFecManager.setVideoSplitListener(nid, videoSplitListener);
        MyFecManager.setNackSendListener(nid, nackSendListener);

        //默认情况动态调整视频fec组大小
        MyFecManager.enableVideoDynamicFecGroup(nid, 1);
    }

    /**
     * Sleep is Thread.sleep on the caller's thread, giving run about 100 ms to leave its loop; it
     * does not interrupt or join the worker.
     */
    public void stopMe(){
        m_IsWorking = false;
        try {
            sleep(100L);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    public void run(){
        m_IsWorking = true;
        while (m_IsWorking){
            try{
                byte[] buf = m_SplitQueue.take();
                // Audio is checked first, and a buffer that passes neither check is dropped
                // without notice.
                if(MediaPackageAudio.checkPackage(buf)) {//校验语音包
                    MyFecManager.putUnSplitAudioData(mNid, buf);
                } else if(MediaPackageVideo.CheckPackage(buf)) {//校验视频包
                    MyFecManager.putUnSplitVideoData(mNid, buf);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A 1 ms pause follows every packet, including one that failed to parse.
                sleep(1L);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }

        // Packets still queued when the loop ends are discarded rather than split.
        if( null != m_SplitQueue){
            m_SplitQueue.clear();
        }

        m_IsWorking = false;
    }

    private Defines.NewSwitchWorkListener m_NackListener = null;

    public void setNackListener(Defines.NewSwitchWorkListener nackListener){
        m_NackListener = nackListener;
    }
}
