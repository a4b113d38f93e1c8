/*
 * Data-free event posted when initView has finished scanning attached USB devices.
 */
package brirorio.xmanapp.eventbus;

public class SecondScreenViewReadyEvent {
    //第二屏的初始化已经完成
    public SecondScreenViewReadyEvent(){

    }
}
