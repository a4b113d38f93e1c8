package brirorio.helpermax.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import brirorio.AppComm;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.testing.MediaPeer;
import brirorio.testing.NamespaceServer;
import brirorio.testing.Screens;

/**
 * OBD on the glasses: the meeting's bottom menu item 4 opens ObdDialog, which starts
 * ObdGatewayService; the OBD adapter is the Bluetooth socket's shadow, answering as an ELM327.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdDialogTest {
    private ActivityController<MeetingActivityPro> screen;
    private MeetingActivityPro meeting;
    private NamespaceServer server;
    private Service gateway;
    private Adapter adapter;

    /** The ELM327 at the other end of the socket: reads each command, answers when it may. */
    static class Adapter extends Thread {
        final BluetoothSocket socket;
        final boolean answers;
        final List<String> commands = new CopyOnWriteArrayList<>();

        Adapter(BluetoothSocket socket, boolean answers) {
            this.socket = socket;
            this.answers = answers;
            setDaemon(true);
        }

        static String answer(String command) {
            switch (command) {
                case "ATZ": return "ELM327 v1.5";
                case "ATDP": return "AUTO, ISO 15765-4 (CAN 11/500)";
                case "010D": return "41 0D 3C";
                case "010C": return "41 0C 1A F8";
                case "0105": return "41 05 7B";
                default: return command.startsWith("AT") ? "OK" : "NO DATA";
            }
        }

        @Override
        public void run() {
            try {
                InputStream in = shadowOf(socket).getOutputStreamSink();
                OutputStream out = shadowOf(socket).getInputStreamFeeder();
                StringBuilder command = new StringBuilder();
                for (int c; (c = in.read()) != -1; ) {
                    if (c != '\r') {
                        command.append((char) c);
                        continue;
                    }
                    commands.add(command.toString());
                    if (answers) {
                        out.write((answer(command.toString()) + "\r\r>").getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                    command.setLength(0);
                }
            } catch (Exception e) {
                // the service closed the link
            }
        }
    }

    @Before
    public void setUp() {
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_JIMO;
    }

    @After
    public void tearDown() {
        if (gateway != null) {
            gateway.onDestroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The meeting's screen shooting; enter shows the glasses' menu, whose item 4 (OBD) opens the dialog and the gateway. */
    private ObdDialog openObd(String meetingID, boolean answers) throws Exception {
        screen = Robolectric.buildActivity(MeetingActivityPro.class, new Intent()
                .putExtra("meetingID", meetingID).putExtra("isShootingMode", true)).setup();
        meeting = screen.get();
        meeting.findViewById(R.id.jimoEnter).performClick();
        ViewGroup bottom = meeting.findViewById(R.id.bottomPart);
        GridView menu = null;
        for (int i = 0; i < bottom.getChildCount(); i++) {
            if (bottom.getChildAt(i) instanceof GridView) {
                menu = (GridView) bottom.getChildAt(i);
            }
        }
        assertTrue(menu.getVisibility() == View.VISIBLE);
        menu.performItemClick(null, 4, 4);
        ObdDialog dialog = (ObdDialog) field(meeting, "obdDialog");
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        gateway = Screens.followServices();
        assertTrue(Screens.waitFor(() -> socket() != null, 5000));
        adapter = new Adapter(socket(), answers);
        adapter.start();
        return dialog;
    }

    private BluetoothSocket socket() {
        try {
            return (BluetoothSocket) field(gateway, "mSocket");
        } catch (Exception e) {
            return null;
        }
    }

    private boolean shows(String text) {
        return Screens.texts(meeting).contains(text);
    }

    @Test
    public void menuOpensTheDialogWithTheAdaptersReadingsAndReportsThem() throws Exception {
        ObdDialog dialog = openObd("obd", true);
        assertTrue("readings shown", Screens.waitFor(() -> shows("60km/h") && shows("VehicleSpeed"), 15000));
        assertTrue(adapter.commands.contains("ATZ"));
        // the report (218) for the meeting's media worker is rebuilt every 300 ms
        assertTrue("reported", Screens.waitFor(() -> {
            Screens.idle(300);
            return dialog.obdDataReport != null && dialog.obdDataReport.keys != null
                    && dialog.obdDataReport.keys.contains("0x410D");
        }, 5000));
        assertTrue(dialog.obdDataReport.values, dialog.obdDataReport.values.contains("60km/h"));
    }

    @Test
    public void adapterNotAnsweringShowsTheFailure() throws Exception {
        ObdDialog dialog = openObd("obd", false);
        assertTrue(Screens.waitFor(() -> adapter.commands.size() >= 2, 5000));
        Screens.idle(8000);
        TextView state = dialog.dialogOBDLayout.findViewById(R.id.state_tv);
        assertEquals("请求失败，请检查是否支持该车辆协议", state.getText().toString());
    }

    /** The adapter hangs up halfway through an answer, before its '>' prompt. */
    @Test
    public void linkClosedBeforeThePromptEndsTheReader() throws Exception {
        openObd("obd", false);
        OutputStream link = shadowOf(socket()).getInputStreamFeeder();
        link.write("41 0D".getBytes(StandardCharsets.US_ASCII));
        link.close();
        assertTrue("reader ended", Screens.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("ObdRead")), 2000));
    }

    /** PID 42, the module voltage, answered as 0x3039 thousandths of a volt. */
    @Test
    public void voltageIsShownAndReportedToTheMillivolt() throws Exception {
        ObdDialog dialog = openObd("obd", false);
        shadowOf(socket()).getInputStreamFeeder().write("41 42 30 39\r\r>".getBytes(StandardCharsets.US_ASCII));
        assertTrue("shown", Screens.waitFor(() -> shows("12.345 V"), 10000));
        assertTrue("reported", Screens.waitFor(() -> {
            Screens.idle(300);
            return dialog.obdDataReport != null && dialog.obdDataReport.values != null
                    && dialog.obdDataReport.values.contains("12.345 V");
        }, 5000));
    }

    /** In a meeting over UDP, with the stand-in on a host of its own, the reports (218) reach it. */
    @Test
    public void reportsReachTheStandInInAUdpMeeting() throws Exception {
        server = new NamespaceServer();
        server.login("alice", "alice123");
        MediaPeer bob = new MediaPeer("bob", "bob123");
        openObd(bob.startMeeting(), true);
        assertTrue("reported", Screens.waitFor(() -> {
            Screens.idle(300);
            return server.report("alice", 218).contains("60km/h");
        }, 15000));
        bob.leave();
    }
}
