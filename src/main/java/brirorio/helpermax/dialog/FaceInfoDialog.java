package brirorio.helpermax.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import java.util.HashMap;
import java.util.Map;

import brirorio.helpermax.bean.FaceInfo;

/**
 * Shows face data as label and value rows in a table that is attached to a host view group.
 */
public class FaceInfoDialog {
    private final String TAG = "ObdDialog";
    private Context mContext;
    private ViewGroup rootView;
    private boolean isShowing;
    LinearLayout dialogOBDLayout;
    private TableLayout mTl;

    //数据tag和数据视图绑定关系
    private Map<String, ViewGroup> viewMap = new HashMap<>();
    static final int TABLE_ROW_MARGIN = 7;

    public boolean isShowing() {
        return isShowing;
    }

    public FaceInfoDialog(Context context, ViewGroup rootView) {
        mContext = context;
        this.rootView = rootView;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View popView = mInflater.inflate(R.layout.dialog_face_info, null);

        dialogOBDLayout = popView.findViewById(R.id.dialog_face_info_rootview);
        mTl = dialogOBDLayout.findViewById(R.id.data_table);
    }

    /**
     * A second show without dismiss re-adds a layout that already has a parent, which Android
     * rejects with IllegalStateException.
     */
    public void show() {
        isShowing = true;

        //调整宽高
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 50, 0, 0);
        dialogOBDLayout.setLayoutParams(lp);

        rootView.addView(dialogOBDLayout);
    }

    public void dismiss() {
        isShowing = false;
        mTl.removeAllViews();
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


        // The label is the key: an existing row has its texts replaced in place instead of getting
        // a new row.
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

        TableLayout.LayoutParams lpp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        mTl.addView(tr, lpp);
        viewMap.put(key, tr);
    }


    /**
     * View updates run on the thread whose looper was current at construction.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_DATA:
                    // This relies on FaceInfo.toString giving at least one colon; if it has none,
                    // msgArray[1] throws ArrayIndexOutOfBoundsException.
                    String[] msgArray = msg.obj.toString().split(":");
                    String cmdName = msgArray[0];
                    String cmdResult = msgArray[1];
                    addTableRow(cmdName, cmdResult);

                    FaceInfo faceInfo = (FaceInfo) msg.obj;
                    addTableRow("姓名", faceInfo.getName());
                    addTableRow("年龄", "" + faceInfo.getAge());
                    // Same key as two lines above, so this only overwrites that row with the same
                    // value.
                    addTableRow("姓名", faceInfo.getName());
                    break;
            }
        }
    };

    /**
     * Safe to call from any thread, because the work is posted to the handler.
     */
    public void updateFaceInfo(FaceInfo faceInfo) {
        Message message = new Message();
        message.what = REFRESH_DATA;
        message.obj = faceInfo;
        handler.sendMessage(message);
    }
}
