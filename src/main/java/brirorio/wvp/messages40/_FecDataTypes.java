/*
 * Integer codes 0–4 for carried data kinds; WvpMessage here is an int, not the class.
 */
package brirorio.wvp.messages40;

public class _FecDataTypes {
    public static final int AudioData = 0;//音频数据
    public static final int VideoData = 1;//视频数据
    public static final int WvpMessage = 2;//数据中心报文消息（一般信令）
    public static final int RawData = 3;//原始数据
    public static final int TestData = 4;//测试数据
}
