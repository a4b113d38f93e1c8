// Stand-in for okhttp-final's request helper: file downloads run on OkHttp, with the
// FileDownloadCallback methods called on the main thread. The body is written to
// "<target>.part" and renamed to the target only once complete, so a failed or cancelled
// download never leaves a partial file under the target's name.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Running downloads by URL, for cancel(url). */
    private static final Map<String, Call> CALLS = new ConcurrentHashMap<>();

    public static void download(final String url, final File target, final FileDownloadCallback callback) {
        final Call call;
        try {
            call = OkHttpFinal.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException | NullPointerException e) {
            postFailure(callback, "bad url: " + url);
            return;
        }
        CALLS.put(url, call);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                CALLS.remove(url, c);
                if (!c.isCanceled()) {
                    postFailure(callback, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                File part = new File(target.getPath() + ".part");
                try {
                    save(response, part, target, callback);
                    CALLS.remove(url, c);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDone();
                        }
                    });
                } catch (IOException e) {
                    part.delete();
                    onFailure(c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public static void cancel(String url) {
        Call call = CALLS.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    private static void save(Response response, File part, File target, final FileDownloadCallback callback)
            throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code());
        }
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        long total = body.contentLength();
        long done = 0;
        int lastProgress = -1;
        long start = SystemClock.elapsedRealtime();
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    final long speed = done * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress, speed);
                        }
                    });
                }
            }
        }
        if (target.exists() && !target.delete() || !part.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }

    private static void postFailure(final FileDownloadCallback callback, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(message);
            }
        });
    }
}
