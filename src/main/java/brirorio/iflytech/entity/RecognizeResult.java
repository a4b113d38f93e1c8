package brirorio.iflytech.entity;

/**
 * What a grammar recognition understood: the command word, the contact it names (if any), the
 * whole sentence and the engine's confidence.
 */
public class RecognizeResult {

    public enum ResultCode {
        /** A command was recognised. */
        Success,
        /** Nothing usable: no command word, or a result that could not be read. */
        Fail
    }

    private ResultCode resultCode = ResultCode.Fail;
    private String command;
    private String content;
    private String sentence = "";
    /** Confidence 0..100. */
    private int reliability;

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    /** The command word, e.g. "呼叫", "打电话给", "挂断"; never null. */
    public String getCommand() {
        return command == null ? "" : command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /** The contact or group the command names, null when it names none. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReliability() {
        return reliability;
    }

    public void setReliability(int reliability) {
        this.reliability = reliability;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    /** Every recognised word in spoken order. */
    public String toSentence() {
        return sentence;
    }
}
