package brirorio.helpermax.util;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP helpers for the self-check server. Asynchronous calls answer on a worker thread; a failed
 * request answers with a null result.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public interface CallBack {
        /**
         * @param result the response body, a file path for downloads, or null on failure
         */
        void onRequestComplete(String result) throws JSONException;
    }

    /**
     * Posts params as a JSON document when contentType names JSON (any bean or map, written by
     * fastjson), otherwise as a url-encoded form (params must then be a Map).
     */
    public static void doPostAsyn(String url, Object params, String contentType, CallBack callBack) {
        RequestBody body;
        if (contentType != null && contentType.contains("json")) {
            body = RequestBody.create(MediaType.parse(contentType + "; charset=utf-8"), JSON.toJSONString(params));
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey().toString(), entry.getValue().toString());
                    }
                }
            }
            body = form.build();
        }
        enqueue(new Request.Builder().url(url).post(body).build(), callBack);
    }

    /**
     * Multipart upload: each param is a form field, each file a part named "file".
     */
    public static void doUploadFileAsyn(String url, Map<String, String> params, Map<String, File> files, CallBack callBack) {
        enqueue(buildUploadRequest(url, params, files), callBack);
    }

    /**
     * Blocking form of {@link #doUploadFileAsyn}.
     *
     * @return the response body, or null when the server answered with an error status
     */
    public static String doUploadFileSync(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        Response response = CLIENT.newCall(buildUploadRequest(url, params, files)).execute();
        try {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } finally {
            response.close();
        }
    }

    /**
     * Downloads url into filePath; the callback gets filePath on success.
     */
    public static void downloadImgAsync(String url, final String filePath, final CallBack callBack) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "download failed: " + e.getMessage());
                deliver(callBack, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    InputStream in = body.byteStream();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(filePath);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        out.flush();
                        result = filePath;
                    } catch (IOException e) {
                        LogUtil.e(TAG, "download write failed: " + e.getMessage());
                    } finally {
                        try {
                            if (out != null) out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                response.close();
                deliver(callBack, result);
            }
        });
    }

    private static Request buildUploadRequest(String url, Map<String, String> params, Map<String, File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        if (files != null) {
            for (File file : files.values()) {
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                MediaType type = MediaType.parse(mime != null ? mime : "application/octet-stream");
                builder.addFormDataPart("file", file.getName(), RequestBody.create(type, file));
            }
        }
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    private static void enqueue(Request request, final CallBack callBack) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "request failed: " + e.getMessage());
                deliver(callBack, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        result = response.body().string();
                    } else {
                        LogUtil.e(TAG, "request answered " + response.code());
                    }
                } catch (IOException e) {
                    LogUtil.e(TAG, "reading response failed: " + e.getMessage());
                } finally {
                    response.close();
                }
                deliver(callBack, result);
            }
        });
    }

    /**
     * A callback that throws does not kill the HTTP worker thread; the error is logged.
     */
    private static void deliver(CallBack callBack, String result) {
        if (callBack == null) {
            return;
        }
        try {
            callBack.onRequestComplete(result);
        } catch (Exception e) {
            LogUtil.e(TAG, "callback failed: " + e);
        }
    }
}
