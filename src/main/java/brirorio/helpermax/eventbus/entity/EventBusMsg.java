package brirorio.helpermax.eventbus.entity;

/**
 * The app's EventBus event: a code saying what happened and its payload.
 */
public class EventBusMsg<T> {
    private final int code;
    private final T message;
    /** Second text some events carry, e.g. the reason of a failed LAN connection. */
    private final String extra;

    public EventBusMsg(int code, T message) {
        this(code, message, null);
    }

    public EventBusMsg(int code, T message, String extra) {
        this.code = code;
        this.message = message;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public T getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }
}
