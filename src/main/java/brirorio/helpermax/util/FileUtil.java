package brirorio.helpermax.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.brirorio.helpermax.utils.DefinesCommom;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * File helpers for the app's folders under external storage.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /** Pictures larger than this are re-encoded by {@link #compressImage(byte[])}. */
    private static final int MAX_IMAGE_BYTES = 500 * 1024;

    /**
     * Writes the first len bytes of data to a new file named by the current time in the image
     * folder (/brirorio/img/), e.g. ".../brirorio/img/1600000000000.jpeg".
     *
     * @param extension the file extension with its dot, e.g. ".jpeg"
     * @return the full path of the file, or null when it could not be written
     */
    public static String saveFile(byte[] data, int len, String extension) {
        if (data == null) {
            return null;
        }
        String dir = Environment.getExternalStorageDirectory() + DefinesCommom.IMG_HOME_DIR;
        checkExistAndMKDir(dir);
        String path = dir + System.currentTimeMillis() + extension;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(data, 0, Math.min(len, data.length));
            fos.flush();
            return path;
        } catch (IOException e) {
            LogUtil.e(TAG, "saveFile failed: " + e.getMessage());
            return null;
        } finally {
            close(fos);
        }
    }

    /**
     * Copies an asset to dir/fileName, creating dir when missing. An existing file is
     * overwritten.
     */
    public static void copyFilesFromAssets(Context context, String assetName, String dir, String fileName) {
        checkExistAndMKDir(dir);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(new File(dir, fileName));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            LogUtil.e(TAG, "copyFilesFromAssets " + assetName + " failed: " + e.getMessage());
        } finally {
            close(in);
            close(out);
        }
    }

    public static void checkExistAndMKDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Re-encodes a JPEG with falling quality until it is at most 500 KB (or quality reaches 10).
     * Data that is already small enough, or cannot be decoded, is returned unchanged.
     */
    public static byte[] compressImage(byte[] data) {
        if (data == null || data.length <= MAX_IMAGE_BYTES) {
            return data;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return data;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > MAX_IMAGE_BYTES && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        bitmap.recycle();
        return baos.toByteArray();
    }

    /**
     * @return the whole file, or null when it cannot be read
     */
    public static byte[] getBytesFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            LogUtil.e(TAG, "getBytesFromFile failed: " + e.getMessage());
            return null;
        } finally {
            close(fis);
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes everything inside the folder, the folder itself stays.
     */
    public static void clearDirectory(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteDirWihtFile(file);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteDirWihtFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteDirWihtFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * @param extension a file extension without its dot, in any case
     */
    public static boolean isApk(String extension) {
        return "apk".equalsIgnoreCase(extension);
    }

    /**
     * @param extension a file extension without its dot, in any case
     */
    public static boolean isPictrue(String extension) {
        if (extension == null) {
            return false;
        }
        String ext = extension.toLowerCase();
        return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("bmp")
                || ext.equals("gif") || ext.equals("webp");
    }

    /**
     * @return the file's lines joined without line breaks, or null when it cannot be read
     */
    public static String readFileContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtil.e(TAG, "readFileContent failed: " + e.getMessage());
            return null;
        } finally {
            close(reader);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
