/*
 * Shows a popup with a progress bar at the top of a parent view and works out from a tagged string
 * which file to fetch and where to keep it. It downloads the file unless it is already on disk,
 * then either hands an image back through DownloadCallback or starts installing an apk.
 * showPopupWindow drives the flow: excuteUrl fills the shared mUrl and fileName fields and a
 * storage folder is chosen by type. The target path is then checked to stay inside that folder,
 * and the download callbacks update the bar and end in excuteResult. dismissWindow cancels the
 * request and sets isCanceled, which makes any later excuteResult do nothing.
 */
package brirorio.helpermax.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;
import com.brirorio.helpermaxsdk.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import brirorio.AppComm;
import brirorio.helpermax.autoinstall.InstallUtil;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;

public class DownloadPopupWindow {

    private final String TAG = "DownloadPopupWindow";

    /**
     * Download kinds returned by excuteUrl; each one selects a different storage folder in
     * showPopupWindow.
     */
    private final int TYPE_SCAN_BARCODE = 1;

    private final int TYPE_DOWNLOAD_APK = 2;

    private final int TYPE_DOWNLOAD_FACE_INFO = 3;

    private Activity mContext;

    private LinearLayout popupRootView;

    private PopupWindow popupWindow;

    private NumberProgressBar progressBar;

    private TextView stateTv;

    private View.OnClickListener mListener;

    private View mParentView;

    private DownloadCallback mDownloadCallback;

    /**
     * Cleared at each show and set by dismissWindow; excuteResult checks it, so a cancelled
     * download neither delivers nor installs.
     */
    private boolean isCanceled;

    /**
     * Filled by excuteUrl and read by the download, cancel and result steps, so they always
     * describe the most recent accepted show.
     */
    String mUrl = null;

    String fileName = null;

    private long lastShowTime ;

    public DownloadPopupWindow(View showView, Activity context, View.OnClickListener listener) {
        mContext = context;
        mListener = listener;
        mParentView = showView;
    }

    public void showPopupWindow(String url, String title,DownloadCallback callback) {
        // A second call within 1000 ms returns without doing anything, which leaves the current
        // popup, URL and callback in place.
        if(System.currentTimeMillis() - lastShowTime < 1000) {
            return;
        }
        lastShowTime = System.currentTimeMillis();
        isCanceled = false;
        mDownloadCallback = callback;
        // Parsing comes before the popup is built, because the folder choice and the null check
        // below depend on the fields it sets.
        int downloadType = excuteUrl(url);
        View contentView = mContext.getLayoutInflater().inflate(R.layout.download_popup_layout,null);
        popupRootView = (LinearLayout) contentView.findViewById(R.id.popupRootView);
        progressBar = (NumberProgressBar) contentView.findViewById(R.id.progressBar);
        stateTv = (TextView) contentView.findViewById(R.id.stateTv);

        contentView.setOnClickListener(mListener);
        progressBar.setOnProgressBarListener(new OnProgressBarListener() {
            @Override
            public void onProgressChange(int current, int max) {

            }
        });
        stateTv.setText(title);

        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,false);

        int[] i=new int[2];
        mParentView.getLocationOnScreen(i);

        DisplayMetrics metric = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width= metric.widthPixels;     // 屏幕宽度（像素）
        int height= metric.heightPixels ;   // 屏幕高度（像素）
        // Portrait uses the full screen width; landscape uses the screen height plus 200 px, e.g.
        // 1920x1080 gives 1280.
        if(width<height){//竖屏
            popupWindow.setWidth(width);
        }else{
            popupWindow.setWidth(height+200);
        }
        popupWindow.showAtLocation(mParentView, Gravity.TOP, 0, 10);

        // The popup has already been shown, so on a parse failure the user sees it briefly before
        // the toast. It is closed directly because no request has started yet.
        if(mUrl == null || fileName == null) {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }
        String path = null;
        // excuteUrl assigns one of the three types on every path, so the default branch is not
        // reached from here.
        switch (downloadType) {
            case TYPE_SCAN_BARCODE :
                //条码图片
                path = Environment.getExternalStorageDirectory() + "/brirorio/" + "barcode/img/";
                break;
            case TYPE_DOWNLOAD_APK :
                //下载安装包
                path = Environment.getExternalStorageDirectory() + "/brirorio/" + "update/";
                break;
            case TYPE_DOWNLOAD_FACE_INFO :
                //下载人脸信息
                path = Environment.getExternalStorageDirectory() + "/brirorio/" + "faceinfo/img/";
                break;
            default:
                break;
        }

        // The folder comes from the type, but fileName comes from the input string and may contain
        // path parts.
        File saveDir = new File(path);
        path += fileName;
        final File saveFile = new File(path);
        // Names that resolve outside the folder after canonicalisation, such as ones containing
        // "../", stop here with a failure toast.
        if (!isInsideFolder(saveDir, saveFile)) {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            dismissWindow();
            return;
        }
        // An existing file skips the network and goes straight to the result step.
        if (saveFile.exists()) {
            excuteResult(saveFile.getAbsolutePath());
        } else {
            HttpRequest.download(mUrl, saveFile, new FileDownloadCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onProgress(int progress, long networkSpeed) {
                    super.onProgress(progress, networkSpeed);
                    progressBar.setProgress(progress);
                }

                @Override
                public void onFailure(String errorMsg) {
                    super.onFailure(errorMsg);
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    // dismissWindow also cancels the request and sets isCanceled.
                    dismissWindow();
                }

                @Override
                public void onDone() {
                    super.onDone();
                    Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
                    excuteResult(saveFile.getAbsolutePath());
                }
            });
        }
    }


    /**
     * Nothing happens unless the popup is showing, so repeated calls neither cancel again nor
     * change isCanceled.
     */
    public void dismissWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            HttpRequest.cancel(mUrl);
            isCanceled = true;
        }
    }

    public boolean isShowing() {
        if(popupWindow!=null) {
            return popupWindow.isShowing();
        }else {
            return false;
        }
    }

    public void setProgress(int progress) {
        if(progressBar != null) {
            progressBar.setProgress(progress);
        }
    }




    /**
     * The type is the text after the last dot in the path. Images go to the callback and the popup
     * stays open; apk files are installed and the popup closes. Any other type does nothing and
     * leaves the popup up.
     */
    private void excuteResult(String saveFilePath) {
        if(isCanceled) {
            return;
        }
        String[] fileType = saveFilePath.split("\\.");
        if(FileUtil.isPictrue(fileType[fileType.length - 1])) {
            if(mDownloadCallback != null) {
                mDownloadCallback.onFininshed(saveFilePath,fileName);
            }
        }else if(FileUtil.isApk(fileType[fileType.length - 1])) {
            // When DeviceModelUtil.isModelGlxss() is true, the file goes to InstallUtil.install.
            // Otherwise InstallUtil.checkSetting runs first and install opens the system
            // installer.
            if(DeviceModelUtil.isModelGlxss()) {
                InstallUtil.install(mContext,new File(saveFilePath));
            }else {
                InstallUtil.checkSetting(mContext);
                install(saveFilePath);
            }
            dismissWindow();
        }
    }

    /**
     * Three input forms. A SF_QR_FILE_DOWNLOAD string holds "|"-separated fields: the second is
     * the file name, and the third is the address, whose [Local] prefix becomes the configured
     * service address and whose [Remote] prefix is removed. A FILE_DOWNLOAD string has the tag
     * removed and gets a timestamped .apk name. Anything else is used as the URL, with its last
     * "/" segment as the name.
     */
    private int excuteUrl(String url) {
        int downloadType = -1;
        if(url.startsWith("SF_QR_FILE_DOWNLOAD")) {
            downloadType = TYPE_SCAN_BARCODE;
            //SF_QR_FILE_DOWNLOAD|OrderAttachment_f7e64e2a-efe8-44f8-93d3-864d250ced0b.jpg|[Local]/App_FileAttachments/OrderAttachment_f7e64e2a-efe8-44f8-93d3-864d250ced0b.jpg

            String s[] = url.split("\\|");
            // Fewer than three fields clears both values, which showPopupWindow reports as a
            // failure.
            if(s.length >= 3) {
                fileName = s[1];
                String urlOrigin = s[2];
                mUrl = urlOrigin;
                if(urlOrigin.startsWith("[Local]")) {
                    mUrl = urlOrigin.replace("[Local]", AppComm.loginSettings.serviceAddress);
                }else if(urlOrigin.startsWith("[Remote]")) {
                    mUrl = urlOrigin.replace("[Remote]", "");
                }
            } else {
                mUrl = null;
                fileName = null;
            }
        }else if(url.startsWith("FILE_DOWNLOAD")) {
            downloadType = TYPE_DOWNLOAD_APK;
            fileName = System.currentTimeMillis() + ".apk";
            // replace removes every occurrence of the tag, not only the leading one.
            mUrl = url.replace("FILE_DOWNLOAD", "");
        }else {
            downloadType = TYPE_DOWNLOAD_FACE_INFO;
            // split drops trailing empty strings, so a URL ending in "/" takes the segment before
            // that slash as the name.
            String s[] = url.split("/");
             mUrl = url;
             fileName = s[s.length - 1];
        }

        return downloadType;
    }

    private boolean isInsideFolder(File dir, File file) {
        try {
            // The separator is appended so a sibling folder sharing the prefix, such as img2
            // beside img, does not pass; a file equal to the folder itself also fails.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the barcode folder if it is missing, then reports whether a file with exactly this
     * name is in it.
     */
    private boolean checkExist(String fileName) {
        File saveFileDir = new File(Environment.getExternalStorageDirectory() + "/brirorio/" + "barcode/img/");
        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs();
        }
        File[] files = saveFileDir.listFiles();
        boolean saveFileExist = false;
        for (File file : files) {
            if (file.getName().equals(fileName)) {
                saveFileExist = true;
                break;
            }
        }
        return saveFileExist;
    }


    /**
     * From API 24 the file is passed as a FileProvider content URI with read permission granted;
     * earlier versions pass a file URI. Both branches add NEW_TASK.
     */
    private void install(String filePath) {
        Log.i(TAG, "开始执行安装: " + filePath);
        File apkFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(
                    mContext
                    , "com.brirorio.helpermax.fileprovider"
                    , apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Log.w(TAG, "正常进行安装");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);

    }

    /**
     * Runs pm install -r through su. The result is true unless the shell's error output contains
     * "Failure" or an exception occurs, and a device without su fails through the exception path.
     */
    public boolean installADB(String filePath) {
        DataOutputStream dataOutputStream = null;
        BufferedReader errorStream = null;
        String command = "";
        boolean result = true;
        try {
            Process mProcess = Runtime.getRuntime().exec("su");
            dataOutputStream = new DataOutputStream(mProcess.getOutputStream());
            // 路径用单引号包裹，避免被 shell 解释
            command = "pm install -r '" + String.valueOf(filePath).replace("'", "'\\''") + "'\n";
            dataOutputStream.write(command.getBytes(Charset.forName("utf-8")));
            dataOutputStream.flush();
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            // Blocks the calling thread until the shell exits; the error output is read only
            // afterwards.
            mProcess.waitFor();
            errorStream = new BufferedReader(new InputStreamReader(mProcess.getErrorStream()));
            String line = "";
            StringBuilder msg = new StringBuilder();
            while ((line = errorStream.readLine()) != null) {
                msg.append(line);
            }
            Log.d("TAG", "install msg is " + msg);
            if (!msg.toString().contains("Failure")) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            Log.e("TAG", e.getMessage(), e);
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (errorStream != null) {
                    errorStream.close();
                }
            } catch (IOException e) {
                Log.e("TAG", e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * 使用智能终端登陆系统自带的安装功能完成安装
     */
    public void onSmartInstall(String saveFilePath) {
        // An empty or null path shows a toast and returns before any intent is built.
        if (TextUtils.isEmpty(saveFilePath)) {
            Toast.makeText(mContext,
                    "请选择安装包！",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike install, this uses a plain file URI with no provider and no added flags.
        Uri packageURI = Uri.fromFile(new File(saveFilePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(packageURI, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * Called only for image downloads, with the saved absolute path and the file name.
     */
    public interface DownloadCallback {
        public void onFininshed(String path,String fileName);
    }

}
