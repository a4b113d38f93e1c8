/*
 * Wraps an unbounded LinkedBlockingQueue of byte[] messages and keeps running totals beside it:
 * total queued bytes, plus counts of video, picture and audio packages. offer classifies each
 * message from its header and increments the matching counter. take blocks for the next message
 * and decrements the same counter, so both methods must classify identically. offer, take and the
 * getters share the instance monitor. clear empties the queue and zeroes every counter, and offer
 * calls it when the optional size limit is exceeded. Null or empty arrays are never queued.
 */
package brirorio.helpermax.util.tools;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import brirorio.wvp.messages40.MediaSample;
import brirorio.wvp.messages40.WvpMessageHead;

/**
 * 基于系统类LinkedBlockingQueue的扩展，增加自动计算队列数据量和数据条数功能
 */

public class MyLinkedBlockingQueue {

    // LinkedBlockingQueue对象
    private LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();

    // 队列最大长度
    private int maxSize = -1;

    // 队列总数据量
    private int dataLength;

    // 视频数据
    private int videoPackageDatacount;

    // 音频数据
    private int audioPackageDatacount;

    // 文本数据
    private int textPackageDatacount;

    // 图片数据
    private int picPackageDatacount;

    // TAG
    private static final String TAG = "MyLinkedBlockingQueue";

    /**
     * 构造方法
     */
    public MyLinkedBlockingQueue() {

    }

    /**
     * 设置队列最大数量
     *
     * @param maxSize 队列最大数量
     */
    public void setMaxSize(int maxSize) {

        // -1 disables the limit; any other value turns on the overflow check in offer.
        this.maxSize = maxSize;
    }

    /**
     * 在队列尾部加入数据
     *
     * @param data 数据
     */
    public synchronized void offer(byte[] data) {
        // Null or empty input is dropped before any counter changes.
        if (data == null || data.length <= 0)
            return;

        if (maxSize != -1) {

            // When the queue already holds more than maxSize items, everything queued is dropped
            // and the byte and package counters are reset along with it.
            if (queue.size() > maxSize) {
                clear();
            }
        }
        // The queue is built with the default capacity of Integer.MAX_VALUE, so add only fails
        // near that count. Counters move only after the element is really queued.
        boolean result = queue.add(data);
        if (result) {

            // Messages of 96 bytes or fewer are added to dataLength but to no package counter; an
            // 80-byte message raises dataLength by 80 only.
            if (data.length > 96) {
                // 201: 媒体数据消息，编码类型位于12字节消息头之后
                if (WvpMessageHead.getMessageType(data) == 201) {
                    int type = MediaSample.getEncodeType(data, 12);
                    // Encode types 1, 2, 26, 27 and 28 count as video; 10, 11 and 12 as picture;
                    // any other value as audio. For example, type 11 increments
                    // picPackageDatacount.
                    switch (type) {
                        case 1:
                        case 2:
                        case 26:
                        case 27:
                        case 28:
                            videoPackageDatacount++;
                            break;
                        case 10:
                        case 11:
                        case 12:
                            picPackageDatacount++;
                            break;
                        default:
                            audioPackageDatacount++;
                            break;
                    }
                }
            }
            // dataLength counts the whole array, header included.
            dataLength += data.length;
        }
    }

    /**
     * 取出队列数据，Blocking模式
     *
     * @return 数据
     */
    public byte[] take() {
        byte[] data = null;
        if (queue == null)
            return data;
        try {
            // Blocks until a message is available; nothing here times out.
            data = queue.take();
            if (data != null && data.length > 0) {

                // Mirrors the classification in offer exactly, so draining the same messages
                // returns every counter to zero. If one switch changes without the other, the
                // counts drift.
                synchronized (this) {
                if (data.length > 96) {
                    if (WvpMessageHead.getMessageType(data) == 201) {
                        int type = MediaSample.getEncodeType(data, 12);
                        switch (type) {
                            case 1:
                            case 2:
                            case 26:
                            case 27:
                            case 28:
                                videoPackageDatacount--;
                                break;
                            case 10:
                            case 11:
                            case 12:
                                picPackageDatacount--;
                                break;
                            default:
                                audioPackageDatacount--;
                                break;
                        }
                    }
                }

                dataLength -= data.length;
                }
            }
        } catch (InterruptedException e) {
            // On interrupt the method returns null, so callers must handle a null result.
            e.printStackTrace();
            Log.e("error", e.toString());
        }
        return data;
    }

    /**
     * 清空队列及数据统计数据
     */
    public void clear() {
        // Runs under the queue object's monitor. When reached from offer, the caller also already
        // holds this instance's monitor.
        synchronized (queue) {
            if (queue != null) {
                queue.clear();
            }
            dataLength = 0;
            videoPackageDatacount = 0;
            audioPackageDatacount = 0;
            textPackageDatacount = 0;
            picPackageDatacount = 0;
        }
    }

    /**
     * 获取队列长度
     */
    public int size() {
        if (queue != null) {
            // This is the number of messages, not bytes; getDataLength gives the byte total.
            return queue.size();
        }
        return 0;
    }

    /**
     * 获取队列中数据的总和
     */
    public synchronized int getDataLength() {

        return dataLength;
    }

    /**
     * 获取队列中视频数据数量
     */
    public synchronized int getVideoPackageDataCount() {
        return videoPackageDatacount;
    }

    /**
     * 获取队列中音频数据数量
     */
    public synchronized int getAudioPackageDataCount() {
        return audioPackageDatacount;
    }

    /**
     * 获取队列中图片数据数量
     */
    public synchronized int getPicPackageDataCount() {
        return picPackageDatacount;
    }

    /**
     * 获取队列中文本数据数量
     */
    public synchronized int getTextPackageDataCount() {
        return textPackageDatacount;
    }
}
