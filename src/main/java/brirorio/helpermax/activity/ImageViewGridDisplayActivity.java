/*
 * Shows a list of message strings passed in as a JSON array in the "msg" extra. Choosing an entry
 * that starts with "IMG", by tap or by D-pad down on certain models, returns its third
 * colon-separated field as "path" with RESULT_OK and finishes. On API 23 and up it asks for
 * storage and other permissions when write access is missing. showImgView builds a GraffitiView
 * over a decoded bitmap and places it in imageLayout, with save, ready and error callbacks wired
 * to the view.
 */
package brirorio.helpermax.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.hzw.graffiti.GraffitiListener;
import cn.hzw.graffiti.GraffitiParams;
import cn.hzw.graffiti.GraffitiSelectableItem;
import cn.hzw.graffiti.GraffitiView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirorio.helpermaxsdk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import brirorio.helpermax.adapter.MessageListViewAdapter;
import brirorio.helpermax.util.BitmapUtil;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;

public class ImageViewGridDisplayActivity extends AppCompatActivity {
    private final String TAG = "ImageViewGridDisplayActivity";
    private String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};

    private ListView messageLv;
    private ArrayList<String> msgListData;
    private MessageListViewAdapter msgLvAdapter;

    private LinearLayout imageLayout;

    /**
     * Holds paint size and save path, filled in by showImgView before the view is built.
     */
    GraffitiParams mGraffitiParams =new GraffitiParams();
    GraffitiView mGraffitiView;
    /**
     * Index of the last tapped row; the D-pad handler reuses it, starting from 0 before any tap.
     */
    private int mPosition;
    private boolean isPaintMode;

    /**
     * Time of the last key press handled by onKeyDown, used to ignore fast repeats.
     */
    private long lastExcuteTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.imageview_gridview_display_layout);

        requestPermissions();

        messageLv=(ListView)findViewById(R.id.messageLv);
        imageLayout = (LinearLayout)findViewById(R.id.imageLayout);

        // The extra must be a JSON array of strings; Gson returns null for a missing extra,
        // leaving msgListData null.
        String msg = getIntent().getStringExtra("msg");
        //解析消息列表
        msgListData = new Gson().fromJson(msg, new TypeToken<ArrayList<String>>() {
        }.getType());

        // On a new instance the adapter is still null, so it is created here and attached to the
        // list.
        if(msgLvAdapter==null){
            msgLvAdapter = new MessageListViewAdapter(this, msgListData, messageLv);
            messageLv.setAdapter(msgLvAdapter);
        }else{
            msgLvAdapter.notifyDataSetChanged();
        }
        messageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition=position;
                OnTouchItem();
            }
        });
    }

    /**
     * Example: "IMG:x:/sdcard/a.jpg" splits into three parts and returns "/sdcard/a.jpg"; an entry
     * needs at least two colons, and a path holding a colon is cut at it.
     */
    public void OnTouchItem() {

        String info=msgListData.get(mPosition);
        if(info!=null&&info.toString().startsWith("IMG")){
            String path= info.toString().split(":")[2];
            Intent intent = new Intent(this, MeetingActivityPro.class);
            intent.putExtra("path",path);
            // setResult only hands the intent back to the caller; MeetingActivityPro is not
            // started from here.
            this.setResult(Activity.RESULT_OK,intent);//返回处理结果
            finish();

        }
    }

    private void requestPermissions() {
        try {
            // Only write access is checked; when it is granted none of the listed permissions are
            // requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    String[] PERMISSIONS_STORAGE = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.LOCATION_HARDWARE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};

                    // Request code 16; the result callback below only defers to the superclass.
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 16);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showImgView(final String path, boolean tools, boolean isMirror){
        Bitmap bmp;

        if(true){

            // Mirrored images are decoded with 1920x1080 size arguments, others with the
            // one-argument decode.
            if (isMirror)
                bmp = BitmapUtil.convertToBitmap(path, 1920, 1080);
            else
                bmp = BitmapUtil.convertToBitmap(path);
            mGraffitiParams.mPaintSize=(float)10.0;
            mGraffitiParams.mSavePath= Environment.getExternalStorageDirectory() + "/brirorio/img/";
            // 设置图片底图，得到这个GraffitiView对象
            mGraffitiView = new GraffitiView(this, bmp, mGraffitiParams.mEraserPath, mGraffitiParams.mEraserImageIsResizeable,
                    new GraffitiListener() {

                        @Override
                        public void onSaved(Bitmap bitmap, Bitmap bitmapEraser) {
                            // The eraser bitmap is recycled as soon as the save callback gets it.
                            if (bitmapEraser != null) {
                                bitmapEraser.recycle();
                            }
                            File file=null;
                            String savePath=mGraffitiParams.mSavePath;
                            boolean isDir=true;

                            // isDir is true, so with a non-empty save path the target is the
                            // directory itself: ".../brirorio/img/" + "/" + millis + ".jpg" has
                            // parent ".../brirorio/img", which mkdirs creates.
                            if (TextUtils.isEmpty(savePath)) {
                                file = new File(new File(
                                        new File(Environment.getExternalStorageDirectory(), "DCIM"), "Graffiti"), System.currentTimeMillis() + ".jpg");
                                file = new File(file.getParent());
                            } else if (isDir) {
                                file = new File(savePath + "/" + System.currentTimeMillis() + ".jpg");
                                file = new File(file.getParent());
                            } else {
                                file = new File(savePath);
                                file = file.getParentFile();
                            }
                            file.mkdirs();
                            try {
                                try {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // Compresses to an in-memory JPEG at quality 100; results over
                                    // 512000 bytes are passed to FileUtil.compressImage, and the
                                    // drawing is then cleared.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] datas = baos.toByteArray();
                                    if (datas.length > 512000) {
                                        FileUtil.compressImage(datas);
                                    }

                                    mGraffitiView.clear();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure goes to onError, which finishes the activity.
                                    onError(-2, e.getMessage());
                                }
                            } finally {
                            }
                        }

                        @Override
                        public void onReady() {// 必须在 GraffitiView 准备完毕后，才能调用GraffitiView的方法
                            // Uses the configured size of 10 when it is above zero, else keeps the
                            // view's current size.
                            mGraffitiView.setPaintSize(mGraffitiParams.mPaintSize > 0 ? mGraffitiParams.mPaintSize : mGraffitiView.getPaintSize());
                        }

                        @Override
                        public void onError(int i, String msg) {
                            finish();
                        }

                        @Override
                        public void onSelectedItem(GraffitiSelectableItem selectableItem, boolean selected) {

                        }

                        @Override
                        public void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y) {

                        }
                    });
            mGraffitiView.setIsDrawableOutside(mGraffitiParams.mIsDrawableOutside);
            mGraffitiView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the touch, so drawing is blocked whenever
                    // isPaintMode is false.
                    return !isPaintMode;
                }
            });

            // Either value of tools gives the HAND pen with the HAND_WRITE shape.
            if (tools) {
                mGraffitiView.setPen(GraffitiView.Pen.HAND);
                mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
            } else {
                mGraffitiView.setPen(GraffitiView.Pen.HAND);
                mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
            }
            // Removes any earlier view so only the new GraffitiView fills the layout.
            imageLayout.removeAllViews();
            imageLayout.addView(mGraffitiView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Presses within 200 ms of the last handled one go straight to the superclass without
        // resetting the time: handled at 1000, ignored at 1150, handled at 1250.
        if(System.currentTimeMillis() - lastExcuteTime < 200){
            return super.onKeyDown(keyCode,event);
        }
        lastExcuteTime = System.currentTimeMillis();
        // The delete, zoom, enter, volume and back cases do nothing here and fall through to the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                break;
            case KeyEvent.KEYCODE_ZOOM_IN:
                break;
            case KeyEvent.KEYCODE_ENTER:
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                break;
            case KeyEvent.KEYCODE_BACK:
                break;
            // Returning true consumes the camera key so the system camera action does not fire.
            case KeyEvent.KEYCODE_CAMERA://拍照键值
            {
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN://下键值
            {
                // Only on SFG_400 or JIMO devices, and only while mPosition is inside the list,
                // does down re-select the current row.
                if((DeviceModelUtil.isModelSFG_400()||DeviceModelUtil.isMODEL_JIMO())
                        && mPosition < msgListData.size()){
                   OnTouchItem();
                }

                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
