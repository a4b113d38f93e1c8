/*
 * Shows a panel of live OBD readings inside a host ViewGroup, and can repeatedly send the
 * collected readings to a MediaWorker as an ObdDataReport. The ObdManager is built with the
 * configured Bluetooth address and reports through the listener. Each callback becomes a Message,
 * so every view change is made in the handler. Readings are kept twice: as table rows keyed by
 * display name, and as result strings keyed by value type, which the upload reads. show() attaches
 * the panel and starts the manager, and dismiss() reverses both; uploading reschedules itself
 * every 300 ms until stopUploadMsgToServer() removes the pending message.
 */
package brirorio.helpermax.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.reader.ObdManager;
import eu.briratra.obd.reader.io.ObdReadResult;

import java.util.HashMap;
import java.util.Map;

import brirorio.AppComm;
import brirorio.helpermax.util.DeviceUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.wvp.messages40.ObdDataReport;

public class ObdDialog {
    private final String TAG = "ObdDialog";
    private ViewGroup rootView;
    private ObdManager obdManager;
    private Context mContext;
    LinearLayout dialogOBDLayout;
    private TableLayout mTl;
    /**
     * Maps a display name to its TableRow, so a repeated reading updates the existing row instead
     * of appending a new one; dismiss() clears it together with the table's rows.
     */
    private Map<String, ViewGroup> viewMap = new HashMap<>();
    /**
     * Latest result string per value type, read by the upload. dismiss() does not clear it, so a
     * later upload still carries readings from an earlier session.
     */
    private Map<String, String> dataMap = new HashMap<>();
    static final int TABLE_ROW_MARGIN = 7;
    private MediaWorker mMediaWorker;
    //表示obd协议类型
    private int protocalType;

    ObdDataReport obdDataReport;
    private long timeStamp;
    private long verison;

    private String waterTemprature;
    private String enginRpm;
    private String fuelRemain;
    private String voltage;
    private String seed;

    private boolean isShowing;
    private ProgressBar progressBar;
    private TextView stateTv;
    private final int REFRESH_DATA = 100;
    private final int SEND_DATA_TO_SERVER = 101;
    private final int ON_ERROR = 102;
    private final int ON_SUCESS = 103;
    private final int ON_NO_DATA = 104;
    private boolean hasNotified;

    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * dialog must be created on the UI thread for these view updates to be legal.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_DATA:
                    progressBar.setVisibility(View.GONE);
                    stateTv.setVisibility(View.GONE);
                    // obj is the "name:result:value" string built in onRead, and only fields 0 and
                    // 1 are used. For example, "Speed:40km/h:40.0" gives the row "Speed" with
                    // "40km/h". A colon inside the name or result would shift the fields.
                    String[] msgArray = msg.obj.toString().split(":");
                    String cmdName = msgArray[0];
                    String cmdResult = msgArray[1];
                    addTableRow(cmdName, cmdResult);
                    break;
                case SEND_DATA_TO_SERVER:
                    // The upload loop continues only while a worker is set; once
                    // stopUploadMsgToServer() nulls it, a message that was already dispatched ends
                    // the loop here.
                    if (mMediaWorker != null)
                        startUploadMsgToServer(mMediaWorker);
                    break;
                case ON_ERROR:
                    progressBar.setVisibility(View.GONE);
                    stateTv.setText(msg.obj.toString());
                    break;
                case ON_SUCESS:
                    progressBar.setVisibility(View.GONE);
                    stateTv.setText(msg.obj.toString());
                    break;
                case ON_NO_DATA:
                    // The notice appears at most once per instance, because hasNotified is never
                    // reset. It also appears only while no reading has hidden the state text; any
                    // REFRESH_DATA hides it.
                    if (stateTv.getVisibility() == View.VISIBLE && !hasNotified) {
                        hasNotified = true;
                        progressBar.setVisibility(View.VISIBLE);
                        stateTv.setText("请求失败，请检查是否支持该车辆协议");
                    }
                    break;
                default:
                    break;
            }
        }


    };
    private ObdManager.OBDListener listener = new ObdManager.OBDListener() {
        @Override
        public void onError(int code, String msg) {
            Message errorMsg = new Message();
            errorMsg.what = ON_ERROR;
            errorMsg.obj = msg;
            handler.sendMessage(errorMsg);
        }

        @Override
        public void onSuccess(int code, String msg) {
            Message successMsg = new Message();
            successMsg.what = ON_SUCESS;
            successMsg.obj = msg;
            handler.sendMessage(successMsg);
        }

        @Override
        public void onRead(ObdReadResult result) {
            String cmdName = result.getName();
            double cmdValue = result.getValue();
            String cmdResult = result.getResult();
            String cmdType = result.getObdValueTypes();
            // The numeric value of the protocol reading becomes the protocol type that is sent in
            // each report; the int cast truncates any fraction.
            if (AvailableCommandNames.DESCRIBE_PROTOCOL.getValue().equals(cmdName))
                protocalType = (int) cmdValue;
            // In a Chinese locale every Latin letter is removed. Otherwise only Latin letters are
            // kept, which also drops spaces and digits; for example, "RPM转速" becomes "转速" or
            // "RPM".
            if (DeviceUtil.isZh(mContext))
                cmdName = cmdName.replaceAll("[a-zA-Z]", "");
            else
                cmdName = cmdName.replaceAll("[^a-zA-Z]", "");
            cmdName.trim();
            // This is keyed by value type rather than by name, so two commands with the same type
            // overwrite each other's entry.
            dataMap.put(cmdType, cmdResult);
            Message msg = new Message();
            msg.what = REFRESH_DATA;
            msg.obj = cmdName + ":" + cmdResult+":"+cmdValue;
            handler.sendMessage(msg);
        }

        @Override
        public void onNoData() {
            // Shows the no-data notice after 8000 ms. Each call queues another message, but the
            // hasNotified check lets only the first one change the view.
            handler.sendEmptyMessageDelayed(ON_NO_DATA, 1000 * 8);
        }
    };

    public ObdDialog(Context context, ViewGroup rootView) {
        mContext = context;
        this.rootView = rootView;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent and its root is taken by id; show() sets its
        // layout params before adding it to rootView.
        dialogOBDLayout = (LinearLayout) inflater.inflate(R.layout.dialog_obd, null).findViewById(R.id.dialog_obd_rootview);
        mTl = dialogOBDLayout.findViewById(R.id.data_table);
        progressBar = dialogOBDLayout.findViewById(R.id.progress_bar);
        stateTv = dialogOBDLayout.findViewById(R.id.state_tv);
        // The Bluetooth address is read once here, so later changes to the settings do not reach
        // this manager.
        obdManager = new ObdManager(mContext, AppComm.bluetoothSettings.bluetoothAddress);
        obdManager.setObdListener(listener);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show() {
        isShowing = true;
        stateTv.setText(mContext.getResources().getString(R.string.connecting));
        // The panel has a fixed width of 400 px and is offset 10 px from the left and 50 px from
        // the top.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 50, 0, 0);
        dialogOBDLayout.setLayoutParams(params);
        rootView.addView(dialogOBDLayout);
        obdManager.start();
    }

    public void dismiss() {
        isShowing = false;
        obdManager.stop();
        // Rows and viewMap are cleared together so the map never points at detached rows; the next
        // session rebuilds the rows as readings arrive.
        mTl.removeAllViews();
        viewMap.clear();
        rootView.removeView(dialogOBDLayout);
        // Restores the "connecting" state that the handler hid, ready for the next show().
        progressBar.setVisibility(View.VISIBLE);
        stateTv.setVisibility(View.VISIBLE);
        stateTv.setText(mContext.getResources().getString(R.string.connecting));
    }

    public void addTableRow(String key, String val) {
        // Existing row: child 0 is the name label and child 1 is the value, matching the order
        // they are added below.
        ViewGroup vp = viewMap.get(key);
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                TextView view = (TextView) vp.getChildAt(i);
                if (i == 0) {
                    view.setText(key + ":  ");
                } else if (i == 1) {
                    view.setText(val);
                }
            }
        } else {
            // New row: the name is right-aligned and the value left-aligned, both in white, with a
            // 7 px margin around the row.
            TableRow tr = new TableRow(mContext);
            MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            params.setMargins(TABLE_ROW_MARGIN, TABLE_ROW_MARGIN, TABLE_ROW_MARGIN, TABLE_ROW_MARGIN);
            tr.setLayoutParams(params);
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
            mTl.addView(tr, new TableLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT));
            viewMap.put(key, tr);
        }
    }

    /**
     * The first worker passed in is kept until stopUploadMsgToServer(); the report object is
     * reused and refilled from dataMap on each round.
     */
    public void startUploadMsgToServer(MediaWorker udpChannel) {
        if (mMediaWorker==null)
            mMediaWorker=udpChannel;
        if (obdDataReport == null)
            obdDataReport = new ObdDataReport();
        obdDataReport.protocolType = protocalType;
        obdDataReport.timestamp = (System.currentTimeMillis());
        for (String key : dataMap.keySet()) {
            obdDataReport.addKeyValues(key, dataMap.get(key));
        }
        // A failure to queue the report is only printed, and the loop is still rescheduled below.
        try {
            if (obdDataReport.keys != null && obdDataReport.values != null)
                mMediaWorker.inQueueWvpMessage(obdDataReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e(TAG,"obdkeys"+obdDataReport.keys+"values"+obdDataReport.values);
        // Schedules the next round in 300 ms; the handler calls back into this method.
        handler.sendEmptyMessageDelayed(SEND_DATA_TO_SERVER, 300);

    }

    public void stopUploadMsgToServer() {
        // Removes the queued round and clears the worker, so a round already running ends at the
        // handler's null check.
        handler.removeMessages(SEND_DATA_TO_SERVER);
        mMediaWorker = null;
    }

}
