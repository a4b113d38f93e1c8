/*
 * Bridges an app to a background OBD service over Bluetooth. The constructor prepares the service
 * intent with the device MAC, turns Bluetooth on if it is off, and registers on EventBus. start
 * launches the service and installs a listener on the ReadOBD singleton; the listener routes each
 * reading by command name, keeps the latest speed, MAF and long-term fuel trim, and passes the
 * reading on to the OBDListener. Connection results arrive as EventBus Messages and are relayed to
 * the same listener. stop ends the service and unregisters.
 */
package eu.briratra.obd.reader;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.enums.FuelTrim;
import eu.briratra.obd.enums.FuelType;
import eu.briratra.obd.reader.io.ObdGatewayService;
import eu.briratra.obd.reader.io.ObdReadResult;
import eu.briratra.obd.reader.io.ReadOBD;
import eu.briratra.obd.result.fuel.FuelEconomyWithMAFObdResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ObdManager {
    /**
     * Message codes matched in onEvent; whoever posts the connection Message must use these values
     * in msg.what.
     */
    public static final int BLUETOOTH_CONNECT_ERROR = 101;
    public static final int BLUETOOTH_CONNECT_SUCCEED = 102;
    private final String TAG = "ObdManager";

    private Context mContext;
    private Intent obdService;
    private OBDListener mObdListener;

    public static final String MAC_KEY = "MAC";
    /**
     * The last value seen for each command; these persist between reads, so the fuel-economy check
     * combines readings from different moments.
     */
    private int speed;
    private double maf;
    private float ltft;

    /**
     * Callbacks may be absent: every call site checks mMObdListener for null first.
     */
    public abstract static class OBDListener {
        public abstract void onRead(ObdReadResult result);
        public abstract void onNoData();
        public abstract void onError(int what, String msg);
        public abstract void onSuccess(int what, String msg);
    }

    public void setObdListener(OBDListener obdListener) {
        mObdListener = obdListener;
    }

    public ObdManager(Context context, String mac) {
        mContext = context;
        //开启OBD服务
        obdService = new Intent(mContext, ObdGatewayService.class);
        // When no MAC is given, a fixed fallback address is used.
        obdService.putExtra(MAC_KEY, mac == null ? "00:1D:A5:68:98:8B" : mac);

        //获取蓝牙设备
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        //打开蓝牙设备
        if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
            mBtAdapter.enable();
        }

        // Registration lets onEvent receive connection Messages; stop unregisters this object
        // and start registers it again.
        EventBus.getDefault().register(this);
    }

    public void start() {
        // The constructor already registers, so the first start after construction skips this.
        // EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mContext.startService(obdService);
        // Each start replaces any listener previously set on the shared ReadOBD instance.
        ReadOBD.getInstance().setOnReadListener(new ReadOBD.OnReadListener() {
            @Override
            public void onRead(ObdReadResult result) {
                String name = result.getName();
                String readResult = result.getResult();
                double value = result.getValue();

                Log.d(TAG, FuelTrim.LONG_TERM_BANK_1.getBank() + " equals " + name + "?");
                if (AvailableCommandNames.DESCRIBE_PROTOCOL.getValue().equals(name)) {
                    //协议
                    Log.d(TAG, "协议 ------->  " + readResult);
                } else if(AvailableCommandNames.ENGINE_RPM.getValue().equals(name)) {
                    //转速
                    Log.d(TAG, "转速 ------->  " + name + ":" + readResult);
                } else if (AvailableCommandNames.SPEED.getValue().equals(name)) {
                    //车速
                    Log.d(TAG, "车速 ------->  " + name + ":" + readResult + "车速" + value);
                    // The cast truncates, so a reading of 59.9 is stored as 59.
                    speed = (int) value;
                } else if (AvailableCommandNames.MAF.getValue().equals(name)) {
                   maf = value;
                } else if (FuelTrim.LONG_TERM_BANK_1.getBank().equals(name)) {
                    ltft = (float) value;
                } else if (AvailableCommandNames.EQUIV_RATIO.getValue().equals(name)) {
                } else if (AvailableCommandNames.ENGINE_COOLANT_TEMP.getValue().equals(name)) {
                } else if (AvailableCommandNames.VOLTAGE.getValue().equals(name)) {
                }

                Log.d(TAG, "SPD:" + speed + ", MAF:" + maf + ", LTFT:" + ltft);

                // The estimate needs all three cached values. For example, if speed 60 has just
                // arrived, MAF 10.0 came earlier and the trim is nonzero, the estimate is
                // computed. Any of speed ≤ 1, MAF ≤ 1 or trim 0 skips it. The result is only
                // logged and is not passed to the listener.
                if (speed > 1 && maf > 1 && ltft != 0) {
                    FuelEconomyWithMAFObdResult fuelEconCmd = new FuelEconomyWithMAFObdResult(FuelType.DIESEL,
                             speed, maf, ltft, false);
                    String liters = String.format("%.2f", fuelEconCmd.getLitersPer100Km());
                    Log.d(TAG, "车速:" + liters);

                }
                // Every reading is forwarded, whether or not it matched a branch above.
                if (mObdListener != null) {
                    mObdListener.onRead(result);
                }
            }

            @Override
            public void onNoData() {
                if (mObdListener != null) {
                    mObdListener.onNoData();
                }
            }
        });
    }

    /**
     * Stops the service and unregisters from EventBus; the ReadOBD listener set in start stays in place.
     */
    public void stop() {
        mContext.stopService(obdService);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Message msg) {
        switch (msg.what) {
            case BLUETOOTH_CONNECT_ERROR:
                Log.e(TAG, "蓝牙连接失败");
                if (mObdListener != null) {
                    // The error text comes from the Message's obj. The success path at 139 sends
                    // fixed text instead.
                    mObdListener.onError(msg.what, msg.obj.toString());
                }
                break;
            case BLUETOOTH_CONNECT_SUCCEED:
                Log.e(TAG, "蓝牙连接成功");
                if (mObdListener != null) {
                    mObdListener.onSuccess(msg.what, "蓝牙连接成功");
                }
                break;
        }
    }
}
