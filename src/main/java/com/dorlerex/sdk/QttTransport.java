/*
 * Process-wide singleton wrapping one native transport handle used to join a room and exchange
 * audio data and text messages with peers. init must run first to obtain the handle. The uid,
 * session, address and callback setters and start then forward to native code. Outgoing data is
 * copied into a reused direct buffer. Incoming packets arrive through nativeOnRecvBuffer, which
 * reads the buffer registered by setRecvCallbak. free resets the handle to -1 so init can run
 * again.
 */
package com.dorlerex.sdk;

import java.nio.ByteBuffer;

/**
 * 音频传输
 * 1、加入房间，申请uid
 * 2、收听他人语音、通信
 * 3、接收他人退出
 */
public class QttTransport {
    /**
     * -1 means no native transport; init, start, the send methods, stop and free check it.
     */
    private long nativePtr = -1;

    private QttRecvCallbak mCallbak;

    /**
     * Both direct buffers hold 307200 bytes (1024 * 300); a send or received packet longer than
     * that makes put or get throw.
     */
    private ByteBuffer outByteBuf = ByteBuffer.allocateDirect(1024 * 300);
    private ByteBuffer inByteBuf = ByteBuffer.allocateDirect(1024 * 300);

    /**
     * Shared array passed to onRecv and overwritten by the next packet, so callbacks must copy any
     * data they keep.
     */
    private byte[] buffer = new byte[1024 * 300];

    private static QttTransport instance;

    private Object userdata;
    private Object mutext = new Object();
    private boolean isRunning = false;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static QttTransport me() {
        if (null == instance) {
            instance = new QttTransport();
        }

        return instance;
    }

    private QttTransport() {

    }

    /**
     * 加入房间
     *
     * @param engine
     * @param isLan  是否用于局域网
     * @param roomNo 房间号
     */
    public void init(DorleRexEngine engine, boolean isLan, String roomNo) throws QttException {
        // While a handle exists, further calls return at once and ignore the new room number until
        // free resets it.
        if (nativePtr != -1)
            return;

        nativePtr = nativeInit(engine.getNativePtr(), isLan, roomNo);
        if (nativePtr == -1) {
            throw new QttException("房间号错误");
        }
    }

    public void setUid(int uid) {
        nativeSetUid(nativePtr, uid);
    }

    public void setSession(long session) {
        nativeSetSession(nativePtr, session);
    }

    public void setEnhanceMode(boolean val) {
        nativeSetEnhanceMode(nativePtr, val);
    }

    /**
     * Registers outByteBuf with native code, which places received packets there before calling
     * nativeOnRecvBuffer.
     */
    public void setRecvCallbak(QttRecvCallbak callbak, Object userdata) {
        this.mCallbak = callbak;
        this.userdata = userdata;
        nativeSetByteBuf(nativePtr, outByteBuf);
    }

    public void setLocalPort(int localPort) {
        nativeSetLocalPort(nativePtr, localPort);
    }

    public void addDestAddr(String destIP, int destPort) {
        nativeAddDestAddr(nativePtr, destIP, destPort);
    }

    public void removeDestAddr(String destIP, int destPort) {
        nativeRemoveDestAddr(nativePtr, destIP, destPort);
    }

    public void setServerAddr(int localPort, String destIP, int destPort) {
        nativeSetServerAddr(nativePtr, localPort, destIP, destPort);
    }

    public int start() {
        if (nativePtr != -1) {
            return nativeStart(nativePtr);
        }

        return -1;
    }

    public void setLoop(boolean val) {
        nativeSetLoop(nativePtr, val);
    }

    public void addLanIP(String address) {
        nativeAddLanIP(nativePtr, address);
    }

    /**
     * Copies len bytes from data at offset to position 0 of inByteBuf and passes len separately;
     * does nothing without a handle.
     */
    public void sendData(byte[] data, int offset, int len) {
        if (nativePtr != -1) {
            inByteBuf.clear();
            inByteBuf.position(0);
            inByteBuf.put(data, offset, len);
            nativeSendData(nativePtr, inByteBuf, len);
        }
    }

    public void sendDataWithTs(byte[] data, int offset, int len, int seq, long ts) {
        if (nativePtr != -1) {
            inByteBuf.clear();
            inByteBuf.position(0);
            inByteBuf.put(data, offset, len);
            nativeSendDataWithTs(nativePtr, inByteBuf, len, seq, ts);
        }
    }

    public void sendMessage(String message, String destIP, int destPort) {
        if (nativePtr != -1) {
            nativeSendMessage(nativePtr, message, destIP, destPort);
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (nativePtr != -1) {
            nativeStop(nativePtr);
        }
    }

    /**
     * 销毁
     */
    public void free() {
        // The Java side is reset even without a handle, so a second free skips nativeFree.
        if (nativePtr != -1) {
            nativeFree(nativePtr);
        }

        nativePtr = -1;
        mCallbak = null;
        userdata = null;
    }

    private native long nativeInit(long enginePtr, boolean isLan, String roomNo);

    private native void nativeSetLoop(long nativePtr, boolean val);

    private native void nativeAddLanIP(long nativePtr, String address);

    private native void nativeSetByteBuf(long nativePtr, ByteBuffer buffer);
    
    private native void nativeSetUid(long nativePtr, int uid);

    private native void nativeSetSession(long nativePtr, long session);

    private native void nativeSetEnhanceMode(long nativePtr, boolean val);

    private native void nativeSetLocalPort(long nativePtr, int localPort);

    private native void nativeAddDestAddr(long nativePtr, String destIP, int destPort);

    private native void nativeRemoveDestAddr(long nativePtr, String destIP, int destPort);

    private native void nativeSetServerAddr(long nativePtr, int localPort, String destIP, int destPort);

    private native int nativeStart(long nativePtr);

    private native void nativeSendData(long nativePtr, ByteBuffer data, int length);

    private native void nativeSendDataWithTs(long nativePtr, ByteBuffer data, int length, int seq, long ts);

    private native void nativeSendMessage(long nativePtr, String message, String destIP, int destPort);

    private native void nativeStop(long nativePtr);

    private native void nativeFree(long nativePtr);

    /**
     * Types 1 and 2 copy len bytes into the shared array and call onRecv with length as its count;
     * for example, len 160 delivers buffer[0..159]. Types 3 and 4 call onLeave and ignore its
     * result. Type 5 calls onRecv with zero bytes. Type 6 decodes len bytes with the default
     * charset for onMessage.
     */
    private void nativeOnRecvBuffer(int type, int uid, long session,int length, long ts, int len) {
        if (mCallbak == null) return;

        if (type == 1 || type == 2) {
            outByteBuf.position(0);
            outByteBuf.get(buffer, 0, len);

            mCallbak.onRecv(uid, session, length, ts, buffer, 0, len, userdata);
            outByteBuf.position(0);
            outByteBuf.clear();
        } else if (type == 3 || type == 4) {
            mCallbak.onLeave(uid, session, userdata);
        }else if (type == 5) {
            mCallbak.onRecv(uid, session, length, ts, buffer,  0, 0, userdata);
        }else if (type == 6) {
            outByteBuf.position(0);
            outByteBuf.get(buffer, 0, len);
            String message = new String(buffer, 0, len);
            mCallbak.onMessage(uid, session, length, message ,userdata);
        }
    }
}
