package brirorio.helpermax.eventbus.entity;

/**
 * A voice command for the web view screen: the event code and the spoken command.
 */
public class VoiceCommandEvent {
    private final int code;
    private final String command;

    public VoiceCommandEvent(int code, String command) {
        this.code = code;
        this.command = command;
    }

    public int getCode() {
        return code;
    }

    public String getCommand() {
        return command;
    }
}
