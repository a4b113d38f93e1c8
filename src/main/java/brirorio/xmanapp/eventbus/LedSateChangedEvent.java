/*
 * Event posted by SecondScreenService carrying the LED on or off flag.
 */
package brirorio.xmanapp.eventbus;

public class LedSateChangedEvent {
    public boolean isOpen = false;
    public LedSateChangedEvent(boolean isOpen){
        this.isOpen = isOpen;
    }
}
