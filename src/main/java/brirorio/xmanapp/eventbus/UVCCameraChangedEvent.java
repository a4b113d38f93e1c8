/*
 * Carries camera connection state; SecondScreenService posts false when a camera detaches.
 */
package brirorio.xmanapp.eventbus;

public class UVCCameraChangedEvent {
    public boolean isConnect = false;
    public UVCCameraChangedEvent(boolean isConnect){
        this.isConnect = isConnect;
    }

}
