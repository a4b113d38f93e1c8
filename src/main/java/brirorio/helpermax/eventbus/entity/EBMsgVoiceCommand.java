package brirorio.helpermax.eventbus.entity;

/**
 * A recognised voice command passed on to the screen in front, e.g. "上一项" / "下一项".
 */
public class EBMsgVoiceCommand {
    private final String code;
    private final String content;

    public EBMsgVoiceCommand(String code, String content) {
        this.code = code;
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
