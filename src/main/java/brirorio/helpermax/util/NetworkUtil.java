package brirorio.helpermax.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * @return this device's first IPv4 address on an active interface, or null when it has none
     */
    public static String getIpAddressString() {
        List<String> list = getLocalIpAddressList();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return the IPv4 addresses, as dotted strings, of every active non-loopback interface
     */
    public static List<String> getLocalIpAddressList() {
        List<String> list = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return list;
            }
            for (NetworkInterface ni : Collections.list(interfaces)) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        list.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.e(TAG, "no network interfaces: " + e.getMessage());
        }
        return list;
    }
}
