/*
 * Runs a receive loop on its own thread that reads datagrams from a socket the caller supplies,
 * decrypts each one by the configured encryption type, and routes the result. Payloads recognised
 * as WVP messages go straight into m_ReceiveQueue, while FEC packets go to MyFecManager by encode
 * type (0 audio, 1 video) under the id set by setFecNID, which is 0 until that call. MyFecManager
 * calls back into the three listeners registered in setFecNID. Reassembled video and audio
 * packages are checked and offered to the same queue, and NACK data is parsed and handed to
 * m_NackListener. stopMe closes the socket, which makes the pending receive throw so the loop can
 * see the cleared flag and end.
 */
package brirorio.helpermax.util;

import android.util.Log;

import com.sd.spacelove.CSDInterface;
import com.brirorio.encrypt.EncryptUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import brirorio.Defines;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;
import brirorio.wvp.messages40.FecPackage;
import brirorio.wvp.messages40.HeartbeatResponse;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackageVideo;
import brirorio.wvp.messages40.NackPackage;
import brirorio.wvp.messages40.WvpMessage;

/**
 * 一个基于UDP传输的逻辑模块
 */
public class UdpReceiver extends Thread {
    /**
     * Stamped before each blocking receive and again after it, so between reads it holds when the
     * last datagram finished arriving, and during a wait it holds when the wait began.
     */
    public long lastReceivedTime = 0;
    private static final String TAG = "UdpReceiver";
    private DatagramSocket m_UdpSocket;
    public MyLinkedBlockingQueue m_ReceiveQueue;
    /**
     * Volatile so that the false written by stopMe on another thread is seen by the loop in run.
     */
    private volatile boolean isWorking = false;
    private byte[] m_ReceiveBuffer = new byte[1572864];
    private int m_EncryptionType = 0;
    protected AES256Encryption m_AES = new AES256Encryption(Defines.getDefaultKey());
    private byte[] m_EncryptKey = Defines.getDefaultKey();

    private long m_totalReceiveLength = 0;

    private byte[] m_HeartbeatBuffer = new HeartbeatResponse().toFullMessageBytes();
    private String m_ServiceAdderss;
    private int m_UdpPort;
    InetAddress inetAddress;
    /**
     * Wraps m_ReceiveBuffer and is reused for every read, except on the M100 model where
     * readUDPMessage builds a new packet before each receive.
     */
    DatagramPacket udpHeaderPack = new DatagramPacket(m_ReceiveBuffer, m_ReceiveBuffer.length);
    private int mNId;

    /**
     * Opens nothing itself. The AES instance is rekeyed at once so type 11 uses encryptKey rather
     * than the default key, and this throws if resetKey rejects the key.
     */
    public UdpReceiver(DatagramSocket udpSocket, MyLinkedBlockingQueue receiveQueue, int encryptionType, byte[] encryptKey, String serviceAdderss, int udpPort) throws Exception {
        this.m_UdpSocket = udpSocket;
        this.m_ReceiveQueue = receiveQueue;
        m_EncryptionType = encryptionType;
        m_EncryptKey = encryptKey;
        m_AES.resetKey(encryptKey);
        m_ServiceAdderss = serviceAdderss;
        m_UdpPort = udpPort;
    }

    public int getEncryptionType() {
        return m_EncryptionType;
    }

    public void setEncryptionType(int encryptionType) {
        m_EncryptionType = encryptionType;
    }

    /**
     * Both copies of the key are updated together, because type 255 reads m_EncryptKey directly
     * while type 11 uses the AES instance.
     */
    public void setEncryptKey(byte[] encryptKey) throws Exception {
        m_EncryptKey = encryptKey;
        m_AES.resetKey(encryptKey);
    }

    /**
     * The same nID is later passed with every FEC fragment in readUDPMessage, so the fragments and
     * these callbacks meet under one key in MyFecManager.
     */
    public void setFecNID(int nID){
        mNId = nID;
        MyFecManager.setVideoCombineListener(mNId,videoCombineListener);
        MyFecManager.setAudioCombineListener(mNId, audioCombineListener);
        MyFecManager.setNackSendListener(mNId,nackSendListener);
    }
    /**
     * The flag is cleared before the socket is closed, so the receive that fails on close returns
     * into a loop that then exits. The 100 ms sleep runs on the caller's thread and gives the loop
     * time to finish.
     */
    public void stopMe() {
        this.isWorking = false;
        m_UdpSocket.close();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        isWorking = true;

        while (isWorking) {
            readUDPMessage();
        }
        // Messages still queued but not yet consumed are dropped once the loop ends.
        if (m_ReceiveQueue != null)
            m_ReceiveQueue.clear();
        isWorking = false;

    }

    public long getTotalReceiveLength() {
        return m_totalReceiveLength;
    }

    /**
     * Handles one datagram per call: a blocking receive, a copy, decryption, then dispatch. A null
     * socket returns at once without reading.
     */
    private void readUDPMessage() {
        if (m_UdpSocket == null) {
            return;
        }
        lastReceivedTime = System.currentTimeMillis();
        try {
            if(DeviceModelUtil.isModelM100()) {
                udpHeaderPack = new DatagramPacket(m_ReceiveBuffer, m_ReceiveBuffer.length);
            }
            // Blocks until a datagram arrives; any IOException, including the one caused by stopMe
            // closing the socket, ends this call.
            m_UdpSocket.receive(udpHeaderPack);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        LogUtil.v(TAG, "读取耗时 C：" + (System.currentTimeMillis() - lastReceivedTime));

        lastReceivedTime = System.currentTimeMillis();

        int msgLength = udpHeaderPack.getLength();
        // Counts raw bytes as received, before decryption.
        m_totalReceiveLength += msgLength;
        // Copies exactly getLength bytes from getOffset, so the array handed on does not change
        // when the next receive overwrites the shared buffer. For example, a 200-byte datagram
        // yields a 200-byte array.
        byte[] msgBuffer = new byte[msgLength];
        // 从实际接收数据的缓冲区复制
        System.arraycopy(udpHeaderPack.getData(), udpHeaderPack.getOffset(), msgBuffer, 0, msgLength);

        byte[] receiveBuffer = doDecrypt(msgBuffer);
        // The WVP test runs first, so a payload with a WVP head is queued as it is and is never
        // parsed as FEC.
        if (WvpMessage.isWvpMessage(receiveBuffer)) {
            m_ReceiveQueue.offer(receiveBuffer);
        } else if (FecPackage.checkMessageHead(receiveBuffer)) {
            FecPackage fp = new FecPackage(receiveBuffer);
            switch (fp._encodeType) {
                case 0:
                    // FEC data that arrives after stopMe has cleared the flag is dropped instead
                    // of being fed to the manager.
                    if (isWorking) {
                        MyFecManager.putSplitedAudioData(mNId, fp._fecData);
                    }
                    break;
                case 1:
                    if (isWorking) {
                        MyFecManager.putSplitedVideoData(mNId, fp._fecData);
                    }
                    break;
                // Any other encode type is printed and the packet is discarded.
                default:
                    System.out.println(fp._encodeType + "");
                    break;
            }
        }
    }

    // 11：AES256解密，255：EncryptUtils解密，其他不解密
    private byte[] doDecrypt(byte[] data) {
        // On type 11, an exception from AES decryption is logged and null is returned.
        byte[] m_ReceivedMessageByte = null;
        switch (m_EncryptionType) {
            case 11:
                try {
                    m_ReceivedMessageByte = m_AES.decrypt(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 255:
                m_ReceivedMessageByte = com.brirorio.encrypt.EncryptUtils
                        .decrypt(m_EncryptKey, data);
                break;
            default:
                m_ReceivedMessageByte = data;
                break;
        }
        return m_ReceivedMessageByte;
    }

    /**
     * Called by MyFecManager with a reassembled video package. Only packages that pass
     * MediaPackageVideo.CheckPackage join the queue, so consumers receive WVP messages and checked
     * media packages in one stream.
     */
    private CSDInterface.OnDataHandledCallBack videoCombineListener
            = new CSDInterface.OnDataHandledCallBack() {
        @Override
        public void onDataHandledCallBack(int encodeType, byte[] data2) {
            if (MediaPackageVideo.CheckPackage(data2)) {
                m_ReceiveQueue.offer(data2);
            } else {
                Log.d(TAG, "消息不合法");
            }
        }
    };

    /**
     * Audio counterpart of videoCombineListener, checked with MediaPackageAudio.checkPackage
     * before it is queued.
     */
    private CSDInterface.OnDataHandledCallBack audioCombineListener = new CSDInterface.OnDataHandledCallBack() {
        @Override
        public void onDataHandledCallBack(int encodeType, byte[] data2) {
            if (MediaPackageAudio.checkPackage(data2)) {
                m_ReceiveQueue.offer(data2);
            } else {
                LogUtil.d(TAG, "消息不合法");
            }
        }
    };

    /**
     * Turns the raw NACK bytes into a NackPackage and forwards it with 0 as the second argument.
     * If no listener is set, the data is ignored.
     */
    private CSDInterface.OnDataHandledCallBack nackSendListener
            = new CSDInterface.OnDataHandledCallBack() {
        @Override
        public void onDataHandledCallBack(int encodeType, byte[] data2) {
            if (m_NackListener != null) {
                NackPackage nackPackage = new NackPackage();
                nackPackage.loadByBytes(data2);
                m_NackListener.OnFindMessage(nackPackage, (short) 0);
            }
        }
    };

    /**
     * Replaces only the array. The packet built with this object keeps the array it was created
     * with, and only the per-read packet on the M100 model picks up the new size.
     */
    public void setUdpReceiveBufferSize(int size) {
        m_ReceiveBuffer = new byte[size];
    }

    /**
     * The service address is resolved on first use and cached in inetAddress for later sends.
     */
    private void send(byte[] data) throws Exception {
        if (inetAddress == null) {
            inetAddress = InetAddress.getByName(m_ServiceAdderss);
        }
        DatagramPacket sendPacket = new DatagramPacket(data, data.length, inetAddress, m_UdpPort);
        m_UdpSocket.send(sendPacket);
    }

    private Defines.NewSwitchWorkListener m_NackListener = null;

    public void setNackListener(Defines.NewSwitchWorkListener listener) {
        m_NackListener = listener;
    }


}
