// Stand-in for the okhttp-final download callback. Every method is called on the main thread;
// each does nothing unless overridden.
package cn.finalteam.okhttpfinal;

public class FileDownloadCallback {

    public void onStart() {
    }

    /**
     * @param progress     0..100 (stays 0 while the server gives no length)
     * @param networkSpeed average speed so far, in bytes per second
     */
    public void onProgress(int progress, long networkSpeed) {
    }

    /** The whole file is in place. */
    public void onDone() {
    }

    /** The download failed; the target file was not written. Not called after cancel. */
    public void onFailure(String errorMsg) {
    }
}
