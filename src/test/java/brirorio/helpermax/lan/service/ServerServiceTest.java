package brirorio.helpermax.lan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.lan.bean.DeviceBean;
import brirorio.helpermax.lan.client.ClientManager;
import brirorio.testing.Screens;

/**
 * LAN mode on one machine: the host (ServerService) and the device (ClientManager) in one JVM,
 * with loopback as the LAN the active network is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerServiceTest {
    private final List<EventBusMsg<?>> events = new CopyOnWriteArrayList<>();
    private ServiceController<ServerService> host;

    /**
     * Puts this machine's loopback on the active network, as the LAN both sides are on, and lets
     * the device side start afresh as in a new process (the ClientManager singleton of an earlier
     * test holds that test's app).
     */
    public static void loopbackLan() throws Exception {
        ConnectivityManager manager = Screens.app().getSystemService(ConnectivityManager.class);
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress("127.0.0.1/8"));
        for (Network network : manager.getAllNetworks()) {
            shadowOf(manager).setLinkProperties(network, properties);
        }
        Field instance = ClientManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits until the LAN ports the last test's screens and services held are closed. */
    public static void awaitPortsFree() throws InterruptedException {
        Screens.waitFor(() -> free(1111) && free(1112), 5000);
    }

    private static boolean free(int port) {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        loopbackLan();
        EventBus.getDefault().register(this);
        host = Robolectric.buildService(ServerService.class).create();
        ClientManager.getInstance().init();
    }

    @After
    public void tearDown() throws Exception {
        ClientManager.getInstance().release();
        host.destroy();
        EventBus.getDefault().unregister(this);
        awaitPortsFree();
    }

    @Subscribe
    public void onEvent(EventBusMsg<?> msg) {
        events.add(msg);
    }

    private EventBusMsg<?> await(int code, long millis) throws InterruptedException {
        Screens.waitFor(() -> find(code) != null, millis);
        return find(code);
    }

    private EventBusMsg<?> find(int code) {
        for (EventBusMsg<?> msg : events) {
            if (msg.getCode() == code) {
                return msg;
            }
        }
        return null;
    }

    private void command(int command, String key, String value) {
        host.withIntent(new Intent().putExtra("command", command).putExtra(key, value)).startCommand(0, 1);
    }

    @Test
    public void hostFindsTheDeviceAndDropsItWhenSilent() throws Exception {
        EventBusMsg<?> found = await(3101, 5000);
        assertNotNull("device found", found);
        DeviceBean device = (DeviceBean) found.getMessage();
        assertEquals("127.0.0.1", device.getIp());
        assertEquals(android.os.Build.MODEL, device.getName());

        ClientManager.getInstance().release();
        EventBusMsg<?> gone = await(3102, 9000);
        assertNotNull("silent device dropped", gone);
        assertEquals("127.0.0.1", ((DeviceBean) gone.getMessage()).getIp());
    }

    @Test
    public void deviceConnectsOnRequestAndAnswersBusyWhenConnected() throws Exception {
        assertNotNull(await(3101, 5000));
        command(ServerService.COMMAND_REQUEST_TCP_CONNECTION, ServerService.EXTRA_DEVICE_IP, "127.0.0.1");
        EventBusMsg<?> connected = await(3103, 5000);
        assertNotNull("device connected", connected);
        DeviceBean device = (DeviceBean) connected.getMessage();
        assertTrue(device.isTcpConnected);
        assertNotNull(device.getWvpChannelID());
        // the device's channel heartbeats (every 5 s) and the host's channel answers
        assertTrue("heartbeat answered", Screens.waitFor(() -> ShadowLog.getLogsForTag("WvpChannel").stream()
                .anyMatch(log -> log.msg.startsWith(device.getWvpChannelID() + ":")), 7000));

        command(ServerService.COMMAND_REQUEST_TCP_CONNECTION, ServerService.EXTRA_DEVICE_IP, "127.0.0.1");
        EventBusMsg<?> busy = await(3104, 5000);
        assertNotNull("busy device refuses", busy);
        assertEquals("127.0.0.1", busy.getMessage());
        assertEquals("已与其他设备建立连接", busy.getExtra());

        events.clear();
        command(ServerService.COMMAND_REQUEST_TCP_DISCONNECT, ServerService.EXTRA_WVP_CHANNEL_ID, device.getWvpChannelID());
        Screens.waitFor(() -> find(3103) != null && !((DeviceBean) find(3103).getMessage()).isTcpConnected, 5000);
        assertNotNull("disconnected", find(3103));
        assertTrue(!((DeviceBean) find(3103).getMessage()).isTcpConnected);
    }

    @Test
    public void connectRequestForADeviceNoLongerFoundIsDropped() throws Exception {
        assertNotNull(await(3101, 5000));
        ClientManager.getInstance().release();
        assertNotNull(await(3102, 9000));
        command(ServerService.COMMAND_REQUEST_TCP_CONNECTION, ServerService.EXTRA_DEVICE_IP, "127.0.0.1");
        assertNull("no connection", await(3103, 1000));
    }
}
