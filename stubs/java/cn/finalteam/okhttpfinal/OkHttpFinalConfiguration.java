// Stand-in for the okhttp-final settings (AppComm builds the default one).
package cn.finalteam.okhttpfinal;

public class OkHttpFinalConfiguration {

    /** Connect, read and write timeout. */
    final long timeoutMillis = 30000;

    private OkHttpFinalConfiguration() {
    }

    public static class Builder {

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration();
        }
    }
}
