package brirorio.yunnantaian.bean;

/**
 * Answer of the self-check submission.
 */
public class SelfCheckSubmitResult {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
