package brirorio.iflytech.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import brirorio.helpermax.util.LogUtil;

public class FucUtil {
    private static final String TAG = "FucUtil";

    /**
     * Reads a text file (e.g. the call.bnf grammar) in the given encoding.
     *
     * @return the text, or "" when the file cannot be read
     */
    public static String readFileFromSDCard(Context context, String path, String encoding) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return bos.toString(encoding);
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot read " + path + ": " + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
