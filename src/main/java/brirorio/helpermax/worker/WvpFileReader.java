/*
 * Reads a .wvpf4 media file in order. readHeader consumes a fixed 452-byte header and copies its
 * video format, recorder identity and frame size into fields. After that, each readData call
 * returns the next MediaSample, framed by a 12-byte message head. Both reads move one shared
 * RandomAccessFile pointer, so the header must be read before the first sample, and stopRead ends
 * the sequence.
 */
package brirorio.helpermax.worker;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Locale;

import brirorio.AppComm;
import brirorio.helpermax.util.EncoderHelper;
import brirorio.wvp.messages40.MediaSample;
import brirorio.wvp.messages40.WvpFileHead;
import brirorio.wvp.messages40.WvpMessageHead;

/**
 * 读取wvp文件
 *
 */

public class WvpFileReader {
    private final String TAG = "WvpFileReader";
    public byte[] securityCheckArea;
    private RandomAccessFile mFileOperator;
    private File mFile;
    private String mMediaFileDir;
    private final String DEFAULT_USERNAME = "BRIRORIO";
    private String recorderID = "62711762";
    private String recorderName;
    private String deviceInfo;
    private String fileFullPath;
    private int mAudioFormat = 0;
    private int mVideoFormat = 0;
    private long mStartTimestamp = 0;
    private long mEndTimestamp = 0;
    private long fileCreatTime;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmssss", Locale.CHINA);
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
    private short width;
    private short height;
    public static final String WVPF_FILE_SURFIX = ".wvpf4";

    /**
     * The file is opened only if it already exists; otherwise mFileOperator stays null, so
     * reading, writing and stopRead all need a file that existed when the reader was built.
     */
    public WvpFileReader(String fileFullPath) throws IOException {
        mFile = new File(fileFullPath);
        if (mFile.exists()) {
            mFileOperator = new RandomAccessFile(mFile, "rw");
        }
    }

    public void setmStartTimestamp(long mStartTimestamp) {
        this.mStartTimestamp = mStartTimestamp;
    }

    /**
     * 读取文件头
     *
     */
    public void readHeader() throws IOException {
        // 452 is the header length handed to WvpFileHead.loadByBytes; after this read the pointer
        // sits at the first message head.
        byte[] buf = new byte[452];
        mFileOperator.read(buf);
        WvpFileHead wvpFileHead =  new WvpFileHead();
        wvpFileHead.loadByBytes(buf);
        mVideoFormat = wvpFileHead.videoFormat;
        recorderID = wvpFileHead.recorderID;
        recorderName = wvpFileHead.recorderName;
        height = wvpFileHead.videoHeight;
        width = wvpFileHead.videoWidth;
    }

    /**
     * 写入媒体数据,单独写入二进制包
     *
     * @param buf 数据包
     */
    public void writeByteData(byte[] buf) throws IOException {
        // Writes at the current pointer, so after readHeader or readData it overwrites the bytes
        // that follow rather than appending.
        mFileOperator.write(buf);
    }

    /**
     * 读取媒体数据
     *
     * @return 返回下一个数据包
     */
    public MediaSample readData() throws IOException {
        // 先读12字节消息头，再按其中的长度读取消息体
        byte[] buffer = new byte[12];
        mFileOperator.read(buffer);
        int length = WvpMessageHead.getMessageBodyLength(buffer);
        // Remaining is counted after the 12-byte head has been consumed: for a 1000-byte file with
        // the pointer at 464, remaining is 536, so a declared length of 600 is rejected instead of
        // allocating a buffer the file cannot fill; a length of 0 passes and yields an empty body.
        long remaining = mFileOperator.length() - mFileOperator.getFilePointer();
        if (length < 0 || length > remaining) {
            throw new IOException("Invalid message body length: " + length);
        }
        buffer = new byte[length];
        mFileOperator.read(buffer);
        MediaSample mediaSample = new MediaSample();
        mediaSample.loadByBytes(buffer);
        return mediaSample;
    }

    private void getMediaFormat() {
        mAudioFormat = AppComm.audioSettings.audioEncodeType;
        mVideoFormat = EncoderHelper.getVideoEncodeType();
    }

    /**
     * 读取结束
     */
    public void stopRead() throws IOException {
        // Nulling the operator means this instance cannot be reused; reading the file again needs
        // a new reader.
        mFileOperator.close();
        mFileOperator = null;
    }

    /**
     * 更新到媒体库
     *
     */
    private void refreshMTP(File file) {
        Uri data = Uri.fromFile(file);
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data);
        AppComm.getContext().sendBroadcast(intent);
    }

}
