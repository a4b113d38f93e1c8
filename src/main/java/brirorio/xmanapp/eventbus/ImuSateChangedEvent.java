/*
 * Event posted by SecondScreenService carrying the IMU on or off flag.
 */
package brirorio.xmanapp.eventbus;

public class ImuSateChangedEvent {
    public boolean isOpen = false;
    public ImuSateChangedEvent(boolean isOpen){
        this.isOpen = isOpen;
    }
}
