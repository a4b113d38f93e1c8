/*
 * Event carrying the screen flag; attach posts true, detach posts false.
 */
package brirorio.xmanapp.eventbus;

public class ScreenSateChangedEvent {
    public boolean isOpen = false;
    public ScreenSateChangedEvent(boolean isOpen){
        this.isOpen = isOpen;
    }
}
