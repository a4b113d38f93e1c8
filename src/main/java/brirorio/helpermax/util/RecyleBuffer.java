/*
 * Pool of five frame-sized arrays of 1920*1080*3/2 = 3,110,400 bytes each. take blocks until an
 * array is free, and recyle zero-fills an array before returning it to the pool.
 */
package brirorio.helpermax.util;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 循环使用的byte数组
 * 为减少内存申请次数，也提高效率而建
 */
public class RecyleBuffer {
    private byte[] frameBuffer = null;
    private int CACHE_SIZE = 5;//内存复用个数
    LinkedBlockingQueue<byte[]> bufferQueue = new LinkedBlockingQueue<>();

    public RecyleBuffer() {
        frameBuffer = new byte[1920 * 1080 * 3 / 2];//定义接收视频流数组大小
        for (int i = 0; i < CACHE_SIZE; i++) {
            bufferQueue.add(new byte[frameBuffer.length]);
        }
    }
    public byte[] take(){
        byte[] buffer=frameBuffer;
        try {
            // If interrupted, it returns frameBuffer, a single array that is not part of the pool.
            buffer = bufferQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return buffer;
    }
    public void recyle(byte[] data) {
        Arrays.fill(data,(byte)0);
        bufferQueue.add(data);
    }
}
