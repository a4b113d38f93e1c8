/*
 * Drains a queue of outgoing messages on its own thread, encrypts each one by the configured
 * encryption type, and sends it as a datagram to one service address and port through a socket the
 * caller supplies. run blocks on take, so the thread idles while the queue is empty. An exception
 * from one message is logged and the loop continues with the next. The length of the encrypted
 * output is added to m_totalSendLength. stopMe clears the flag and closes the socket, and the loop
 * checks the flag only between messages.
 */
package brirorio.helpermax.util;

import com.brirorio.encrypt.EncryptUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import brirorio.Defines;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;

/**
 * 一个基于UDP传输的逻辑模块
 */
public class UdpSender extends Thread {
    private static final String TAG = "UdpSender";
    private DatagramSocket m_UdpSocket;
    /**
     * Volatile so the loop in run, or in MainSendThread, sees stopMe clear it from another thread.
     */
    private volatile boolean m_IsWorking = false;
    public MyLinkedBlockingQueue m_SendQueue = null;
    /**
     * Sums encrypted lengths, which for types 11 and 255 can differ from the queued message
     * lengths.
     */
    private long m_totalSendLength = 0;

    private int m_EncryptionType = 0;
    protected AES256Encryption m_AES = new AES256Encryption(Defines.getDefaultKey());
    private byte[] m_EncryptKey = Defines.getDefaultKey();

    private String m_ServiceAdderss;
    private int m_UdpPort;
    InetAddress inetAddress;

    /**
     * Advanced only when send is called with calculateVBR true. Both send loops pass false.
     */
    int sendCount = 0;

    public UdpSender(DatagramSocket udpSocket, MyLinkedBlockingQueue sendQueue, int encryptionType, byte[] encryptKey, String serviceAddress, int udpPort)
            throws Exception {
        m_UdpSocket = udpSocket;
        m_SendQueue = sendQueue;
        m_EncryptionType = encryptionType;
        m_EncryptKey = encryptKey;
        // The key passed in replaces the default key before any message is encrypted.
        m_AES.resetKey(encryptKey);
        m_ServiceAdderss = serviceAddress;
        m_UdpPort = udpPort;
    }

    public long getTotalSendLength() {
        return m_totalSendLength;
    }

    public int getEncryptionType() {
        return m_EncryptionType;
    }


    public void setEncryptionType(int encryptionType) {
        m_EncryptionType = encryptionType;
    }

    /**
     * Keeps both key copies in step: type 255 uses m_EncryptKey, and type 11 uses the AES
     * instance.
     */
    public void setEncryptKey(byte[] encryptKey) throws Exception {
        m_EncryptKey = encryptKey;
        m_AES.resetKey(encryptKey);
    }

    /**
     * Closing the socket makes any later send throw, which the loop logs. The 100 ms sleep runs on
     * the caller's thread.
     */
    public void stopMe() {
        this.m_IsWorking = false;
        m_UdpSocket.close();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void start1() {
    }

    @Override
    public void run() {
        super.run();
        m_IsWorking = true;

        while (m_IsWorking) {
            try {
                // Blocks until a message is queued, so a stop takes effect only after the current
                // take returns.
                byte[] sendBuffer = m_SendQueue.take();
                send(sendBuffer, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (m_SendQueue != null)
            m_SendQueue.clear();
        m_IsWorking = false;
    }

    /**
     * One packet serves every send. It is created on the first send with the address and port, and
     * later sends only swap the bytes in with setData, which also resets the length. For example,
     * a 100-byte send followed by a 40-byte send leaves the packet at 40 bytes.
     */
    DatagramPacket m_SendPacket = null;



    private void send(byte[] data, boolean calculateVBR) throws Exception {
        // Resolved once and cached, so a change to m_ServiceAdderss after the first send has no
        // effect.
        if (inetAddress == null) {
            inetAddress = InetAddress.getByName(m_ServiceAdderss);
        }
        byte[] sendBuffer = doEncrypt(data);

        if (m_SendPacket == null) {
            m_SendPacket = new DatagramPacket(sendBuffer, sendBuffer.length, inetAddress, m_UdpPort);
        } else {
            m_SendPacket.setData(sendBuffer);
        }
        m_UdpSocket.send(m_SendPacket);
        m_totalSendLength += sendBuffer.length;

        // Paces bursts: with calculateVBR, sends 1 to 9 go straight out, and the 10th is followed
        // by a 1 ms sleep and a counter reset.
        if (calculateVBR) {
            sendCount++;
            if (sendCount % 10 == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendCount = 0;
            }
        }
    }
    // 11：AES256加密，255：EncryptUtils加密，其他不加密
    private byte[] doEncrypt(byte[] data) {
        // If AES encryption throws on type 11, the exception is logged and null is returned.
        byte[] dataSendBuffer = null;
        switch (m_EncryptionType) {
            case 11:
                try {
                    dataSendBuffer = m_AES.encrypt(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 255:
                dataSendBuffer = com.brirorio.encrypt.EncryptUtils
                        .encrypt(m_EncryptKey, data);
                break;
            default:
                dataSendBuffer = data;
                break;
        }
        return dataSendBuffer;
    }

    /**
     * Repeats the loop in run and shares the outer flag, queue, socket and packet. If it ran
     * alongside run, two threads would take from one queue.
     */
    class MainSendThread extends Thread {

        @Override
        public void run() {
            super.run();
            m_IsWorking = true;

            while (m_IsWorking) {
                try {
                    byte[] sendBuffer = m_SendQueue.take();
                    send(sendBuffer, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (m_SendQueue != null)
                m_SendQueue.clear();

            m_IsWorking = false;
        }
    }
}
