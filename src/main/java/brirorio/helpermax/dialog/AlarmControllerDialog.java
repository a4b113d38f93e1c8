package brirorio.helpermax.dialog;

import android.app.Activity;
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

import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.yunnantaian.bean.FireEnginInfo;

/**
 * Shows a table of counts from a FireEnginInfo inside a host view group, and forwards the same
 * rows as text through the meeting activity.
 */
public class AlarmControllerDialog {
    private final String TAG = "ObdDialog";
    private Context mContext;
    private MeetingActivityPro meetingActivityPro;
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

    /**
     * The context must be a MeetingActivityPro, or the cast throws ClassCastException; the layout
     * is inflated once, and show and dismiss only attach and detach it.
     */
    public AlarmControllerDialog(Activity context, ViewGroup rootView) {
        mContext = context;
        meetingActivityPro = (MeetingActivityPro) context;
        this.rootView = rootView;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View popView = mInflater.inflate(R.layout.dialog_alarm_controller, null);

        dialogOBDLayout = popView.findViewById(R.id.dialog_alarm_controller_info_rootview);
        mTl = dialogOBDLayout.findViewById(R.id.data_table);
    }

    /**
     * Calling show twice without dismiss adds the same layout to a parent it already has, which
     * Android rejects with IllegalStateException.
     */
    public void show() {
        isShowing = true;

        //调整宽高
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(700, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 50, 10, 0);
        dialogOBDLayout.setLayoutParams(lp);

        rootView.addView(dialogOBDLayout);

        // The text buffer is reset on each show, so the forwarded report covers only updates made
        // since this dialog was last shown.
        sb = new StringBuilder();
        sb.append("浏览注册信息" + "\n");
    }

    /**
     * Clears the rows and the key map together, so the next update rebuilds the rows instead of
     * finding stale ones.
     */
    public void dismiss() {
        isShowing = false;
        mTl.removeAllViews();
        viewMap.clear();
        rootView.removeView(dialogOBDLayout);

    }

    private final int REFRESH_DATA = 100;
    StringBuilder sb = new StringBuilder();

    /**
     * 给表格添加行
     *
     * @param key 标识
     * @param val 值
     */
    private void addTableRow(String key, String val) {
        // Every call appends to the report, including updates to an existing row, so repeated
        // refreshes grow it with duplicate lines.
        sb.append(key + "" + val + "\n");
        // Rows are keyed by label: an existing row only has its texts replaced, which keeps
        // repeated updates from adding duplicate rows.
        ViewGroup vp = viewMap.get(key);
        if (vp != null) {
            for (int j = 0; j < vp.getChildCount(); j++) {
                TextView child = (TextView) vp.getChildAt(j);
                if (j == 0) {
                    // This puts one space after the label, while a new row gets two, so an updated
                    // label can differ slightly from the first one.
                    child.setText(key + " ");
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
        if (key.equals("巡检项目")) {
            name.setGravity(Gravity.CENTER);
        } else {
            name.setGravity(Gravity.LEFT);
        }
        name.setText(key + "  ");
        name.setTextColor(Color.WHITE);

        TextView value = new TextView(mContext);
        value.setGravity(Gravity.CENTER);
        value.setText(val);
        value.setTextColor(Color.WHITE);

        tr.addView(name);
        tr.addView(value);

        TableLayout.LayoutParams lpp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        mTl.addView(tr, lpp);
        viewMap.put(key, tr);
    }


    /**
     * Runs on the thread whose looper was current at construction, normally the UI thread, so
     * views are only touched there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_DATA:
                    FireEnginInfo fireEnginInfo = (FireEnginInfo) msg.obj;
                    addTableRow("各种回路共", fireEnginInfo.getData().getCircuitCout() + "个");
                    addTableRow("报警联动设备", fireEnginInfo.getData().getAlarmLinkCount() + "个");
                    addTableRow("火灾显示盘", fireEnginInfo.getData().getFireIndicatingPanel() + "个");
                    addTableRow("手动盘", fireEnginInfo.getData().getHandPanel() + "个");
                    addTableRow("多线制", fireEnginInfo.getData().getMultiWire() + "个");
                    addTableRow("广播盘", fireEnginInfo.getData().getBroadcastingPanel() + "个");
                    addTableRow("电话盘", fireEnginInfo.getData().getPhonePanel() + "个");
                    addTableRow("彩色显示器是否安装", fireEnginInfo.getData().getCrtmonitor());
                    addTableRow("GST联网是否安装", fireEnginInfo.getData().getGstnetwork());
                    // The whole buffer is sent after each refresh, not just the rows that changed.
                    meetingActivityPro.sendRoutMsgWithoutRecords(sb.toString());
                    break;
            }
        }
    };

    /**
     * Callers may be on any thread; the update is posted to the handler so the view changes run on
     * its looper.
     */
    public void updateFireEnginInfo(FireEnginInfo fireEnginInfo) {
        Message message = new Message();
        message.what = REFRESH_DATA;
        message.obj = fireEnginInfo;
        handler.sendMessage(message);
    }
}
