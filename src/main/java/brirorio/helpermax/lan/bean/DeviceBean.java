package brirorio.helpermax.lan.bean;

/**
 * A device found on the local network by the UDP broadcast search.
 */
public class DeviceBean {
    private String name;
    private String ip;
    private int port;
    /** Id of the WVP channel open to this device, null while none is. */
    private String wvpChannelID;

    public int battery;
    /** When the device last answered, in System.currentTimeMillis() time. */
    public long lastAliveTime;
    public boolean isTcpConnected;
    public boolean isConnecting;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getWvpChannelID() {
        return wvpChannelID;
    }

    public void setWvpChannelID(String wvpChannelID) {
        this.wvpChannelID = wvpChannelID;
    }

    @Override
    public String toString() {
        return "DeviceBean{name=" + name + ", ip=" + ip + ", port=" + port + ", battery=" + battery
                + ", wvpChannelID=" + wvpChannelID + ", isTcpConnected=" + isTcpConnected
                + ", isConnecting=" + isConnecting + ", lastAliveTime=" + lastAliveTime + "}";
    }
}
