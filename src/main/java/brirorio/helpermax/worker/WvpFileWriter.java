/*
 * Records a .wvpf4 file. The constructor takes the audio and video formats from global settings,
 * fills in recorder identity with defaults, makes sure the target directory exists and opens a new
 * file with a unique name. writeHeader serializes a WvpFileHead at the current pointer, and
 * writeByteData appends media packets after it. endRecord then seeks back to offset 0, rewrites
 * the header with the final duration and security check area, closes the file and asks the media
 * scanner to index it. All writes share one file pointer, so this order matters.
 */
package brirorio.helpermax.worker;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import brirorio.AppComm;
import brirorio.helpermax.util.EncoderHelper;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages40.WvpFileHead;

/**
 * 写入wvpf文件
 */

public class WvpFileWriter {

    private final String TAG = "WvpFileWriter";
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
    private long mEndTimestamp = 0;
    private long fileCreatTime;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmssss", Locale.CHINA);
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
    private short width;
    private short height;
    public static final String WVPF_FILE_SURFIX = ".wvpf4";

    public WvpFileWriter(int videoWidth, int videoHeight, String recorderName, String recorderID, long startTimestamp, String mMediaFilePath) throws IOException {
        getMediaFormat();
        // mMediaFilePath is joined to the storage root here, and to the file name in
        // generateNewFile, with no separator added, so it needs a leading and trailing separator
        // for the file to land inside this directory.
        FileUtil.checkExistAndMKDir(Environment.getExternalStorageDirectory() + mMediaFilePath);
        // The cast keeps only the low 16 bits, so sizes above 32767 wrap to negative values in the
        // header.
        this.width = (short) videoWidth;
        this.height = (short) videoHeight;
        if (recorderID != null) {
            this.recorderID = recorderID;
        } else {
            this.recorderID = Util.getMd5(DEFAULT_USERNAME);
        }
        if (recorderName != null) {
            this.recorderName = recorderName;
        } else {
            this.recorderName = DEFAULT_USERNAME;
        }
        mMediaFileDir = mMediaFilePath;
        generateNewFile();
    }

    public void generateNewFile() throws FileNotFoundException {
        fileCreatTime = System.currentTimeMillis();
        String name = sdf.format(new Date(fileCreatTime));
        String base = Environment.getExternalStorageDirectory() + mMediaFileDir + name;
        this.fileFullPath = base + WVPF_FILE_SURFIX;
        // If the timestamp name is taken, a counter suffix is tried upward: with base.wvpf4 and
        // base-1.wvpf4 present, the new file becomes base-2.wvpf4.
        for (int i = 1; new File(fileFullPath).exists(); i++) {
            this.fileFullPath = base + "-" + i + WVPF_FILE_SURFIX;
        }
        mFile = new File(fileFullPath);
        mFileOperator = new RandomAccessFile(mFile, "rw");
    }

    /**
     * 写入文件头#WvpFileHead#
     *
     */
    public void writeHeader() throws IOException {
        WvpFileHead wvpFileHead = new WvpFileHead();
        wvpFileHead.deviceInfo = AppComm.loginSettings.deviceName;
        wvpFileHead.recorderID = recorderID;
        wvpFileHead.recorderName = recorderName;
        // The start is stored as 0 and the end as elapsed milliseconds, so timestampEnd holds the
        // duration, which stays 0 until endRecord sets it.
        wvpFileHead.timestampStart = 0;
        wvpFileHead.timestampEnd = mEndTimestamp;
        wvpFileHead.audioFormat = mAudioFormat;
        wvpFileHead.videoFormat = mVideoFormat;
        wvpFileHead.videoHeight = height;
        wvpFileHead.videoWidth = width;
        wvpFileHead.createTime = sdf1.format(fileCreatTime);
        wvpFileHead.deviceInfo = AppComm.loginSettings.deviceName;

        // 在录制结束后会设置校验区的值，并再次调用此方法写入
        if (securityCheckArea != null) {
            wvpFileHead.encryptionType = AppComm.baseSet.encryptionType;
            wvpFileHead.securityCheckArea = securityCheckArea;
        }
        // Because endRecord rewrites the header at offset 0 over the first copy, both
        // serializations must be the same length, and WvpFileReader reads back exactly 452 bytes;
        // a different size would overwrite media bytes or leave stale header bytes.
        mFileOperator.write(wvpFileHead.toBytes());
    }

    /**
     * 写入媒体数据,单独写入二进制包
     *
     * @param buf 数据包
     */
    public void writeByteData(byte[] buf) throws IOException {
        mFileOperator.write(buf);
    }

    private void getMediaFormat() {
        mAudioFormat = AppComm.audioSettings.audioEncodeType;
        mVideoFormat = EncoderHelper.getVideoEncodeType();
    }

    /**
     * 结束录制
     */
    public void endRecord(long startTimeStamps, byte[] securityCheckArea) throws IOException {
        this.securityCheckArea = securityCheckArea;
        // Duration in milliseconds from the caller's start time: a start of 1,000,000 with the
        // clock at 1,045,000 gives 45,000.
        mEndTimestamp = System.currentTimeMillis() - startTimeStamps;
        mFileOperator.seek(0);
        writeHeader();
        // The file is closed before the scan broadcast so the scanner sees the finished header;
        // afterwards the operator is null, so further writes need generateNewFile first.
        mFileOperator.close();
        refreshMTP(mFile);
        mFileOperator = null;
    }

    /**
     * 更新到媒体库
     *
     */
    private void refreshMTP(File file) {
        // The MEDIA_SCANNER_SCAN_FILE broadcast with the file URI asks the media scanner to index
        // the new file.
        Uri data = Uri.fromFile(file);
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data);
        AppComm.getContext().sendBroadcast(intent);
    }
}
