package brirorio.helpermax.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * @return this device's first IPv4 address on the active network, or null when it has none
     */
    public static String getIpAddressString() {
        List<String> list = getLocalIpAddressList();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return the IPv4 addresses, as dotted strings, of the active network (the LAN the device is
     * on); empty when there is no active network
     */
    public static List<String> getLocalIpAddressList() {
        List<String> list = new ArrayList<>();
        ConnectivityManager manager = (ConnectivityManager) AppComm.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties == null) {
            LogUtil.e(TAG, "no active network");
            return list;
        }
        for (LinkAddress address : properties.getLinkAddresses()) {
            if (address.getAddress() instanceof Inet4Address) {
                list.add(address.getAddress().getHostAddress());
            }
        }
        return list;
    }
}
