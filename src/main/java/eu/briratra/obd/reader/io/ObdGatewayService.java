package eu.briratra.obd.reader.io;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import eu.briratra.obd.reader.ObdManager;

/**
 * Talks to an ELM327 OBD-II adapter over a Bluetooth serial (RFCOMM) link: connects to the
 * adapter whose address comes in the {@link ObdManager#MAC_KEY} extra, sets it up, then keeps
 * asking for the readings ReadOBD decodes. ReadOBD reads the answers on its own thread; the
 * connection outcome goes out over EventBus as a Message (BLUETOOTH_CONNECT_SUCCEED, or
 * BLUETOOTH_CONNECT_ERROR with the reason in obj).
 */
public class ObdGatewayService extends Service {
    private static final String TAG = "ObdGatewayService";

    /** Serial Port Profile. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Reset, echo off, line feeds off, spaces off, protocol chosen automatically. */
    private static final String[] SETUP_COMMANDS = {"ATZ", "ATE0", "ATL0", "ATS0", "ATSP0"};
    /**
     * The readings asked for in turn: the protocol, then mode 01 PIDs speed, RPM, MAF, fuel
     * level, long term fuel trim bank 1, coolant temperature, intake air temperature, intake
     * manifold pressure, throttle position, engine load and module voltage.
     */
    private static final String[] READ_COMMANDS = {"ATDP", "010D", "010C", "0110", "012F", "0107",
            "0105", "010F", "010B", "0111", "0104", "0142"};
    private static final long SETUP_INTERVAL_MILLIS = 1000;
    private static final long READ_INTERVAL_MILLIS = 500;

    private volatile boolean mRunning;
    private BluetoothSocket mSocket;
    private Thread mWorker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String mac = intent != null ? intent.getStringExtra(ObdManager.MAC_KEY) : null;
        if (mWorker == null || !mWorker.isAlive()) {
            mRunning = true;
            mWorker = new Thread("ObdGateway") {
                @Override
                public void run() {
                    work(mac);
                }
            };
            mWorker.start();
        }
        return START_NOT_STICKY;
    }

    private void work(String mac) {
        BluetoothSocket socket;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                throw new IOException("no Bluetooth on this device");
            }
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            adapter.cancelDiscovery();
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket = socket;
            socket.connect();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "connect failed: " + e);
            post(ObdManager.BLUETOOTH_CONNECT_ERROR, String.valueOf(e.getMessage()));
            closeSocket();
            stopSelf();
            return;
        }
        post(ObdManager.BLUETOOTH_CONNECT_SUCCEED, "");

        try {
            final java.io.InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            final ReadOBD reader = ReadOBD.getInstance();
            reader.init(getApplicationContext());
            reader.start();
            Thread readThread = new Thread("ObdRead") {
                @Override
                public void run() {
                    try {
                        reader.readResult(in);
                    } catch (IOException | InterruptedException e) {
                        Log.e(TAG, "read stopped: " + e);
                    }
                }
            };
            readThread.start();

            for (String command : SETUP_COMMANDS) {
                send(out, command);
                Thread.sleep(SETUP_INTERVAL_MILLIS);
            }
            for (int i = 0; mRunning; i = (i + 1) % READ_COMMANDS.length) {
                send(out, READ_COMMANDS[i]);
                Thread.sleep(READ_INTERVAL_MILLIS);
            }
        } catch (IOException e) {
            Log.e(TAG, "link lost: " + e);
            if (mRunning) {
                post(ObdManager.BLUETOOTH_CONNECT_ERROR, String.valueOf(e.getMessage()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ReadOBD.getInstance().stop();
            closeSocket();
        }
    }

    private static void send(OutputStream out, String command) throws IOException {
        out.write((command + "\r").getBytes("US-ASCII"));
        out.flush();
    }

    private static void post(int what, String reason) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = reason;
        EventBus.getDefault().post(msg);
    }

    private synchronized void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
        }
    }

    @Override
    public void onDestroy() {
        mRunning = false;
        ReadOBD.getInstance().stop();
        if (mWorker != null) {
            mWorker.interrupt();
        }
        closeSocket();
        super.onDestroy();
    }
}
