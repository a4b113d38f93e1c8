/*
 * Static helpers that send the app's requests to fixed HTTP endpoints through HttpUtils and report
 * results through callbacks. The self-check, detail, submit and fire engine calls each post one
 * small parameter map, or an entity, asynchronously with a chosen content type. Uploads map each
 * local path to a File under that same path and come in callback and blocking forms. excuteMethod
 * routes a scanned string to one of two checks by its prefix. The download helpers either create
 * the target file and hand it to HttpRequest.download or delegate to HttpUtils.
 */
package brirorio.yunnantaian;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import brirorio.helpermax.util.HttpUtils;
import brirorio.yunnantaian.bean.SelfCheckSubimtEntity;

public class RequestManager {
    private static final String TAG = "RequestManager";

    /**
     * Prefixes tested by excuteMethod; the whole string, prefix included, is then sent as the code
     * value.
     */
    private static final String TAG_SELF_CHECK = "TAIAN_selfCheck";
    private static final String TAG_FIRE_ENGIN_CHECK = "TAIAN_fireEngineCheck";

    /**
     * 请求设备自检详情
     * @param columnId 详情id
     */

    public static void selfCheckDetail(HttpUtils.CallBack callBack, String columnId){
        HashMap<String, String> param = new HashMap<>();
        param.put("columnId", columnId);
        // Same single-entry map shape as the list call, but sent with the JSON content type
        // instead of form encoding.
        HttpUtils.doPostAsyn("http://apptest.firecheck.example:850/appapi/ar/selfcheck/task/questions/all", param, "application/json", callBack);
    }
    public static void selfCheckList(HttpUtils.CallBack callBack, String qrCode){
        HashMap<String, String> param = new HashMap<>();
        param.put("qrCode", qrCode);
        HttpUtils.doPostAsyn("http://apptest.firecheck.example:850/appapi/ar/selfcheck/task/qrcode/check", param, "application/x-www-form-urlencoded", callBack);
    }
    public static void submitSelfCheckAbnormalInfo(HttpUtils.CallBack callBack, SelfCheckSubimtEntity subimtEntity){
        HttpUtils.doPostAsyn("http://apptest.firecheck.example:850/appapi/ar/selfcheck/task/add", subimtEntity, "application/json", callBack);
    }
    public static void fireEngineCheck(HttpUtils.CallBack callBack, String fgCode){
        HashMap<String, String> param = new HashMap<>();
        param.put("fgCode", fgCode);
        HttpUtils.doPostAsyn("http://apptest.firecheck.example:850/appapi/ar/selfcheck/task/fireEngineCheck", param, "application/x-www-form-urlencoded", callBack);
    }
    public static void fileUploadAsync(String image, String[] files, HttpUtils.CallBack callBack){
        Map<String, String> param = new HashMap<>();
        param.put("image", image);

        Map<String, File> map = new HashMap<>();
        // The path is the key, so duplicate paths collapse into one entry; a null array throws
        // NullPointerException here, outside the try.
        for(String path: files){
            map.put(path, new File(path));
        }
        try {
            HttpUtils.doUploadFileAsyn("http://resource.firecheck.example/material/image", param, map, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String fileUploadSync(String image, String[] files){
        // Stays null when the upload throws, since the exception is only printed.
        String resStr = null;
        Map<String, String> param = new HashMap<>();
        param.put("image", image);

        Map<String, File> map = new HashMap<>();
        for(String path: files){
            map.put(path, new File(path));
        }
        try {
            resStr = HttpUtils.doUploadFileSync("http://resource.firecheck.example/material/image", param, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resStr;
    }

    public static void excuteMethod(HttpUtils.CallBack callBack, String requestContent) {
        // 请求执行某个对应的方法的参数以TAIAN_xxx开头，xxx为方法名称
        if (requestContent.startsWith(TAG_FIRE_ENGIN_CHECK)) {
            fireEngineCheck(callBack, requestContent);
        } else if (requestContent.startsWith(TAG_SELF_CHECK)) {
            selfCheckList(callBack, requestContent);
        }
    }

    /**
     * 下载文件
     * @param mUrl 下载的URL
     * @param filePath 保存至本地文件路径
     * @param callback 下载回调
     */
    public static void downloadFile(String mUrl, String filePath, FileDownloadCallback callback) {
        File saveFile = new File(filePath);
        //不存在则创建(createNewFile)
        if(!saveFile.exists()){
            try {
                // If the parent directory is missing this throws IOException, which is only
                // printed, and the download below still starts.
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //下载
        HttpRequest.download(mUrl,saveFile,callback);
    }

    public static void downloadFileAsyn(String mUrl, String filePath, HttpUtils.CallBack callback) {
        // Passes all three arguments straight to HttpUtils, so the result arrives through its
        // callback.
        HttpUtils.downloadImgAsync(mUrl, filePath, callback);
    }
}
