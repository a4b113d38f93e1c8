// Stand-in for the okhttp-final entry point: holds the OkHttp client its requests run on.
package cn.finalteam.okhttpfinal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpFinal {

    private static final OkHttpFinal INSTANCE = new OkHttpFinal();

    private OkHttpClient mOkHttpClient;

    private OkHttpFinal() {
    }

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(configuration.timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    /** The client set by init, or one with the default settings when init was not called. */
    synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            init(new OkHttpFinalConfiguration.Builder().build());
        }
        return mOkHttpClient;
    }
}
