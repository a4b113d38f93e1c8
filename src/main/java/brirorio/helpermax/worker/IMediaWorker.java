/*
 * Lets outside code hand audio buffers to a media worker thread.
 */
package brirorio.helpermax.worker;

/**
 * 音频传输所需的子线程接口，外部传入的音频数据传递
 */


public interface IMediaWorker {


    public void inQueueAudioData(byte[] buff);
}
