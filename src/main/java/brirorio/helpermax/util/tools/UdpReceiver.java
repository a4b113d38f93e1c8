/*
 * Runs a receive loop on a given DatagramSocket while a flag is set. Each datagram lands in one
 * reused buffer. The header's body length plus 12 gives the message size, and that many bytes are
 * copied into a new array and offered to the shared MyLinkedBlockingQueue. The time of the last
 * datagram is recorded. When the loop ends, the queue is cleared.
 */
package brirorio.helpermax.util.tools;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import brirorio.wvp.messages.WvpMessageHead;

/**
 * UDP消息接收线程类, 配合DatagramSocket使用
 */

public class UdpReceiver extends Thread {

    /**
     * Wall-clock milliseconds of the last successful receive; stays 0 until the first datagram
     * arrives.
     */
    public long LastReceivedTime = 0;

    private boolean isWorking = false;

    private DatagramSocket udpSocket;

    /**
     * 1572864 bytes is 1.5 MiB. The buffer is reused for every receive, so each message is copied
     * out before the next one.
     */
    private byte[] m_ReceiveBuffer = new byte[1572864];

    private static final String TAG = "UdpReceiver";

    public MyLinkedBlockingQueue m_ReceiveQueue;



    public UdpReceiver(DatagramSocket udpSocket, MyLinkedBlockingQueue m_ReceiveQueue) {
        super();
        this.udpSocket = udpSocket;
        this.m_ReceiveQueue = m_ReceiveQueue;


    }

    /**
     * 启动方法
     */
    public void startMe() {
        // run sets the flag itself, so this call alone does not start receiving; the thread still
        // needs start().
        this.isWorking = true;
    }

    /**
     * 停止方法
     */
    public void stopMe() {

        // The flag is read only between receives, so a thread blocked in receive keeps waiting
        // until a datagram arrives or the socket throws.
        isWorking = false;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重写Thread的run()方法
     */
    public void run() {
        isWorking = true;

        while (isWorking) {
            readUDPMessage();
        }

        if (m_ReceiveQueue != null) {
            m_ReceiveQueue.clear();
        }
        isWorking = false;
    }

    /**
     * 接收UDP消息并解析处理
     */
    private void readUDPMessage() {

        if (udpSocket != null) {
            DatagramPacket udpHeaderPack = new DatagramPacket(
                    m_ReceiveBuffer, m_ReceiveBuffer.length);

            try {
                // On an IOException this round is skipped and the loop calls again while isWorking
                // is true.
                udpSocket.receive(udpHeaderPack);
            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }

            LastReceivedTime = System.currentTimeMillis();

            // 消息体长度加12字节消息头
            int messageLenth = WvpMessageHead
                    .getMessageBodyLength(m_ReceiveBuffer)
                    + 12;

            // For example, a body length of 100 gives 112; a 108-byte datagram is then rejected. A
            // negative body length gives a value below 12.
            if (messageLenth < 12 || messageLenth > udpHeaderPack.getLength()) {
                Log.e(TAG, "invalid message length: " + messageLenth);
                return;
            }

            // The copy is needed because m_ReceiveBuffer is overwritten by the next receive.
            byte[] m_Temp_ReceiveBuffer = new byte[messageLenth];

            System.arraycopy(m_ReceiveBuffer, 0, m_Temp_ReceiveBuffer, 0,
                    messageLenth);
            Log.e(TAG,messageLenth+"");

            m_ReceiveQueue.offer(m_Temp_ReceiveBuffer);

        }
    }

    public void setUdpReceiveBufferSize(int size) {
        // A datagram longer than the new buffer is truncated by DatagramPacket, and the excess
        // bytes are lost.
        m_ReceiveBuffer = new byte[size];
    }

}
