package brirorio.helpermax.channel;

import java.net.Socket;

import brirorio.Defines;
import brirorio.wvp.messages40.WvpMessage;

/**
 * 视频通道的基础接口
 */

public abstract class IBaseChannel {

    /**
     * Listener receiving the state codes each channel reports while connecting and closing.
     */
    public abstract void setWorkStateListener(Defines.OnWorkStateListener listener);

    /**
     * 开始工作
     *
     * @param serviceAddress   服务器地址
     * @param servicePort      服务端口
     * @param userID           用户号
     * @param meetingID        会议号
     * @param previewWidth     预览宽度
     * @param previewHeight    预览高度
     * @param encryptionType   加密类型
     * @param encryptionKey    加密key
     */
    public void startWork(String serviceAddress, int servicePort, String userID, String meetingID,
                          int previewWidth, int previewHeight, int encryptionType, byte[] encryptionKey) {
    }

    /**
     * 停止传输频道传输工作
     */
    public abstract void stopWork();

    /**
     * 入队视频 StreamId
     *
     * @param buffer
     */
    public abstract void inQueueVideoData(final byte[] buffer);

    /**
     * 入队识别到的人脸信息
     *
     * @param buffer
     */
    public abstract void inQueueFaceRectData(final byte[] buffer);

    /**
     * 入队音频
     *
     * @param audioData
     */
    public abstract void inQueueAudioData(final byte[] audioData);

    /**
     * 入队视音频媒体包结构数据 StreamId
     *
     * @param buffer
     */
    public abstract void inQueueMediaPackageData(final byte[] buffer);

    /**
     * 入队lanch层要发送的消息
     *
     * @param wvpMessage
     */
    public abstract void inQueueWvpMessage(final WvpMessage wvpMessage);

    /**
     * this channel sent data length（byte）
     */
    public abstract long getTotalSendLength();

    /**
     * this channel received data length（byte）
     */
    public abstract long getTotalReceivedLength();

    /**
     * Only meaningful after a server join response has supplied the watermark settings.
     */
    public abstract int getWaterMarkMode();

    public abstract int getWaterMarkAlign();

    /**
     * 开始局域网工作
     *
     * @param socketConnection 连接上的socket
     * @param encryptionType   加密类型
     * @param encryptionKey    加密key
     */
    public void startLocalAreaWork(Socket socketConnection, int encryptionType, byte[] encryptionKey) {

    }

    /**
     * 停止局域网工作
     */
    public void stopLocalAreaWork() {

    }




}
