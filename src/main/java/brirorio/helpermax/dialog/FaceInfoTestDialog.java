package brirorio.helpermax.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import java.util.HashMap;
import java.util.Map;

import brirorio.helpermax.bean.FaceInfo;

/**
 * Shows a face picture or a car picture with a plate number at the right edge of a RelativeLayout
 * host, and hides it after ten seconds.
 */
public class FaceInfoTestDialog {
    private final String TAG = "FaceInfoTestDialog";
    private Context mContext;
    private ViewGroup rootView;
    private boolean isShowing;
    LinearLayout dialogOBDLayout;
    private ImageView faceInfoIv;
    LinearLayout plateIdLayout;
    TextView plateIdTv;

    //数据tag和数据视图绑定关系
    private Map<String, ViewGroup> viewMap = new HashMap<>();
    static final int TABLE_ROW_MARGIN = 7;

    /**
     * This value is both the total time and the tick interval, so the timer finishes after one
     * 10000 ms period without any useful tick.
     */
    private long DURATION_TIME = 10000;
    /**
     * onFinish calls dismiss, which removes the view after the timeout.
     */
    CountDownTimer countDownTimer = new CountDownTimer(DURATION_TIME, DURATION_TIME) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            dismiss();
        }
    };

    public boolean isShowing() {
        return isShowing;
    }

    public FaceInfoTestDialog(Context context, ViewGroup rootView) {
        mContext = context;
        this.rootView = rootView;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View popView = mInflater.inflate(R.layout.dialog_face_info_test, null);

        dialogOBDLayout = popView.findViewById(R.id.dialog_face_info_rootview_test);
        faceInfoIv = dialogOBDLayout.findViewById(R.id.faceInfoIv);
        plateIdLayout = dialogOBDLayout.findViewById(R.id.plateIdLayout);
        plateIdTv = dialogOBDLayout.findViewById(R.id.plateIdTv);
    }

    /**
     * Any earlier timer and view are cleared first, so repeated calls restart the ten-second
     * window and do not add the layout twice.
     */
    public void show(String path, String plateId) {
        countDownTimer.cancel();
        dismiss();
        isShowing = true;

        //调整宽高
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        // Requires the host to be a RelativeLayout for these rules to apply.
        rootView.addView(dialogOBDLayout, layoutParams);

        // The face image is used only when there is a path and no plate number; in every other
        // case the car picture is shown with the plate, which prints "null" if plateId is null.
        if (plateId == null && path != null) {
            plateIdLayout.setVisibility(View.GONE);

            // createFromPath returns null for an unreadable file, which leaves the background
            // empty.
            Drawable drawable = Drawable.createFromPath(path);

            faceInfoIv.setBackground(drawable);
        } else {
            faceInfoIv.setBackground(mContext.getDrawable(R.drawable.car));
            plateIdLayout.setVisibility(View.VISIBLE);
            plateIdTv.setText("车牌号：" + plateId);
        }

        countDownTimer.start();
    }

    /**
     * Removing a view that is not attached does nothing, so this is safe to call repeatedly and
     * from the timer.
     */
    public void dismiss() {
        isShowing = false;
        viewMap.clear();
        rootView.removeView(dialogOBDLayout);

    }

    private final int REFRESH_DATA = 100;

    /**
     * 给表格添加行
     *
     * @param key 标识
     * @param val 值
     */
    private void addTableRow(String key, String val) {


        ViewGroup vp = viewMap.get(key);
        if (vp != null) {
            for (int j = 0; j < vp.getChildCount(); j++) {
                TextView child = (TextView) vp.getChildAt(j);
                if (j == 0) {
                    child.setText(key + ":  ");
                } else if (j == 1) {
                    child.setText(val);
                }
            }
            return;
        }

        TableRow tr = new TableRow(mContext);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(TABLE_ROW_MARGIN, TABLE_ROW_MARGIN, TABLE_ROW_MARGIN, TABLE_ROW_MARGIN);
        tr.setLayoutParams(lp);

        TextView name = new TextView(mContext);
        name.setGravity(Gravity.RIGHT);
        name.setText(key + ":  ");
        name.setTextColor(Color.WHITE);

        TextView value = new TextView(mContext);
        value.setGravity(Gravity.LEFT);
        value.setText(val);
        value.setTextColor(Color.WHITE);

        tr.addView(name);
        tr.addView(value);

        // Rows built here are kept only in the map and never added to any layout, so they are not
        // displayed.
        viewMap.put(key, tr);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_DATA:
                    // FaceInfo.toString must contain a colon, or reading msgArray[1] throws.
                    String[] msgArray = msg.obj.toString().split(":");
                    String cmdName = msgArray[0];
                    String cmdResult = msgArray[1];
                    addTableRow(cmdName, cmdResult);

                    FaceInfo faceInfo = (FaceInfo) msg.obj;
                    addTableRow("姓名", faceInfo.getName());
                    addTableRow("年龄", "" + faceInfo.getAge());
                    addTableRow("姓名", faceInfo.getName());
                    break;
            }
        }
    };

    /**
     * The update is posted to the handler, so the view work runs on its looper thread.
     */
    public void updateFaceInfo(FaceInfo faceInfo) {
        Message message = new Message();
        message.what = REFRESH_DATA;
        message.obj = faceInfo;
        handler.sendMessage(message);
    }
}
