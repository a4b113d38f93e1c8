package brirorio.helpermax.eventbus.entity;

/**
 * EventBus event of the local-network meeting (codes 71xx): the code and the WVP message it
 * concerns.
 */
public class EventLANMsg {
    private final int code;
    private final Object message;

    public EventLANMsg(int code, Object message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public Object getMessage() {
        return message;
    }
}
