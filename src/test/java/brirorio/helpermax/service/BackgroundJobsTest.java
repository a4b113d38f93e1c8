package brirorio.helpermax.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import brirorio.AppComm;
import brirorio.helpermax.broadcastreceiver.DeviceStateBroadcast;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.tools.Util;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.wvp.messages40.ChannelDisconnectRequest;
import brirorio.wvp.messages40.DeviceStateReport;
import brirorio.wvp.messages40.FileUploadResponse;
import brirorio.wvp.messages40.LocationData;
import brirorio.wvp.messages40.RouteMessageRequest;
import brirorio.wvp.messages40.StreamBlock;
import brirorio.wvp.messages40.WvpMessage;

/** The base channel's background jobs against the WVP stand-in: reports, incoming messages and files, presence. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private TestServer server;
    /** The EventBus messages the app posted, as "code:message". */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // process-wide singletons, which a device makes anew in each process
        reset(DeviceStateBroadcast.class, "mDeviceStateBroadcast", null);
        reset(DeviceStateBroadcast.class, "isRegisted", false);
        reset(brirorio.helpermax.location.LocationManager.class, "sInstance", null);
        server = new TestServer();
        EventBus.getDefault().register(this);
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Subscribe
    public void onEvent(EventBusMsg<Object> event) {
        events.add(event.getCode() + ":" + event.getMessage());
    }

    @After
    public void tearDown() throws Exception {
        AppComm.exitBaseService();
        Screens.followServices();
        Screens.waitFor(() -> !AppComm.isOnline, 5000);
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private boolean awaitEvent(String event) throws InterruptedException {
        return Screens.waitFor(() -> events.contains(event), 10000);
    }

    /** Sends a route message to the logged-in user on a channel of its own, as another client would. */
    private static void route(int type, String param, String content) throws Exception {
        RouteMessageRequest request = new RouteMessageRequest();
        request.ID = Util.getRandomMD5UUID();
        request.senderID = AppComm.loginSettings.userID;
        request.targetID = AppComm.loginSettings.userID;
        request.targetType = 1;
        request.routeMessageType = type;
        request.param = param;
        request.content = content;
        WvpChannel channel = AppComm.newCoreUtil.Connect("route", TestServer.HOST, AppComm.loginSettings.servicePort,
                AppComm.loginSettings.userID, new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onReadMessage(WvpChannel channel, WvpMessage message) {
                    }
                });
        channel.send(request, false);
        channel.closeChannel(1);
    }

    /** Uploads a file on the data port as the meeting screens do; returns its file ID. */
    private static String upload(byte[] content, String extension) throws Exception {
        String[] fileID = new String[1];
        boolean[] done = new boolean[1];
        AppComm.newCoreUtil.fileUpload(TestServer.HOST, AppComm.loginSettings.dataServicePort, AppComm.loginSettings.userID,
                1, extension, content.length, new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onReadMessage(WvpChannel channel, WvpMessage message) {
                        try {
                            if (message.messageType == 1084) {
                                fileID[0] = ((FileUploadResponse) message).fileID;
                                channel.send(StreamBlock.toFullBuffer(content, content.length), false);
                                channel.send(new ChannelDisconnectRequest(), false);
                            } else if (message.messageType == 1006) {
                                done[0] = true;
                                channel.closeChannel(1);
                            }
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
        assertTrue(Screens.waitFor(() -> done[0], 10000));
        return fileID[0];
    }

    @Test
    public void locationReachesTheServerWhenUploadIsOn() throws Exception {
        AppComm.baseSet.isUploadLocation = true;
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager system = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server.login("alice", "alice123");
        assertTrue(awaitEvent("51001:login success")); // posted once location updates are asked for

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.04);
        fix.setLongitude(102.71);
        fix.setTime(System.currentTimeMillis());
        shadowOf(system).simulateLocation(fix);
        assertTrue(Screens.waitFor(() -> server.server.lastReport("alice", 202) != null, 5000));
        LocationData data = (LocationData) server.server.lastReport("alice", 202);
        assertEquals(25.04, data.latitude, 1e-9);
        assertEquals(102.71, data.longitude, 1e-9);
        assertEquals(Util.getMd5("alice"), data.senderID);
    }

    @Test
    public void deviceStateReachesTheServerOnConnectivityAndBatteryChanges() throws Exception {
        server.login("alice", "alice123");
        Screens.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // a report from before the broadcast may come first: wait for one with the current state
        assertTrue(Screens.waitFor(() -> server.server.lastReport("alice", 4) != null
                && ((DeviceStateReport) server.server.lastReport("alice", 4)).networkType
                == DeviceStateBroadcast.getNetworkState(Screens.app()), 5000));
        DeviceStateReport report = (DeviceStateReport) server.server.lastReport("alice", 4);
        assertEquals(DeviceStateBroadcast.getOperator(Screens.app()), report.operatorName);

        Screens.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertTrue(Screens.waitFor(() -> server.server.lastReport("alice", 4) != report, 5000));
        assertEquals(50, ((DeviceStateReport) server.server.lastReport("alice", 4)).battery, 0);
    }

    @Test
    public void routeTextsArriveAsTheirEventsAndAreSpokenWhenOn() throws Exception {
        server.login("alice", "alice123");
        AppComm.baseSet.isTxtVoiceSpeakOpen = true;
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
        route(1, null, "请到【三号门】集合");
        assertTrue(awaitEvent("501:Alice:请到【三号门】集合"));
        assertEquals("三号门", speech.getLastSpokenText());
        route(1, null, "请到【三号门集合"); // with no closing bracket the whole text is spoken
        assertTrue(awaitEvent("501:Alice:请到【三号门集合"));
        assertEquals("请到【三号门集合", speech.getLastSpokenText());
        route(1, "I", "urgent");
        assertTrue(awaitEvent("502:Alice:urgent"));
        route(1, "FI", "http://127.0.0.1/face.jpg");
        assertTrue(awaitEvent("800:http://127.0.0.1/face.jpg"));
        route(1, "FI", "Zhang San");
        assertTrue(awaitEvent("801:Zhang San"));
        route(1, "CI", "A12345");
        assertTrue(awaitEvent("700:A12345"));
        route(1, "CT", "truck");
        assertTrue(awaitEvent("701:truck"));
    }

    @Test
    public void picturesAndFilesAreDownloadedAndAnnounced() throws Exception {
        server.login("alice", "alice123");
        File folder = new File(Environment.getExternalStorageDirectory(), "brirorio/img");
        String[] senders = {"Alice", "Alice|alice"}; // a picture (2) names the sender, a file (9) sends its full name
        int[] types = {2, 9};
        for (int i = 0; i < types.length; i++) {
            byte[] content = ("content of file " + i).getBytes("UTF-8");
            route(types[i], null, upload(content, "jpg"));
            String prefix = "501:IMG:" + senders[i] + ":";
            assertTrue(Screens.waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)), 10000));
            File file = new File(events.stream().filter(e -> e.startsWith(prefix)).findFirst().get().substring(prefix.length()));
            assertEquals(folder, file.getParentFile());
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void presenceRequestIsAnswered() throws Exception {
        server.login("alice", "alice123");
        List<UserInfo> users = new ArrayList<>();
        for (String login : new String[]{"bob", "carol"}) {
            UserInfo user = new UserInfo();
            user.setId(Util.getMd5(login));
            users.add(user);
        }
        AppComm.userStateListen(users);
        Screens.followServices();
        assertTrue(Screens.waitFor(() -> ShadowLog.getLogsForTag("BaseChannelService").stream()
                .anyMatch(log -> "1".equals(log.msg)), 5000));
    }

    /** HANLANG glasses route the system's audio output themselves, beside the licensed audio engine. */
    @Test
    public void pluggingAWiredHeadsetSwitchesTheOutput() throws Exception {
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_HAN_LANG;
        AudioManager audio = (AudioManager) Screens.app().getSystemService(Context.AUDIO_SERVICE);
        Screens.app().startService(new Intent(Screens.app(), BaseChannelService.class));
        Screens.followServices();
        Screens.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Screens.idle(100);
        assertTrue(audio.isSpeakerphoneOn());
        Screens.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Screens.idle(100);
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void bluetoothHeadsetOnSfg400ShowsTheSwitchDialog() throws Exception {
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_SFG_400;
        Screens.app().startService(new Intent(Screens.app(), BaseChannelService.class));
        Screens.followServices();
        Screens.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        Screens.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Screens.idle(10000);
        assertFalse(dialog.isShowing());
    }
}
