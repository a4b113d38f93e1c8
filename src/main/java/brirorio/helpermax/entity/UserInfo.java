package brirorio.helpermax.entity;

/**
 * A user as the server lists it (UserInfoMessage), plus the state of that user in the current
 * meeting.
 */
public class UserInfo {
    private String id;
    private String loginName;
    private String displayName;
    private String description;
    private boolean online;
    /** Comma-separated device types the user is online with. */
    private String onlineDeviceTypes;
    private String routeID;
    private int streamIndex;
    private boolean hasJoined;
    private boolean isSharingDesk;
    private boolean recorder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getOnlineDeviceTypes() {
        return onlineDeviceTypes;
    }

    public void setOnlineDeviceTypes(String onlineDeviceTypes) {
        this.onlineDeviceTypes = onlineDeviceTypes;
    }

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    public void setStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
    }

    public boolean isHasJoined() {
        return hasJoined;
    }

    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public boolean isSharingDesk() {
        return isSharingDesk;
    }

    public void setIsSharingDesk(boolean isSharingDesk) {
        this.isSharingDesk = isSharingDesk;
    }

    public boolean isRecorder() {
        return recorder;
    }

    public void setRecorder(boolean recorder) {
        this.recorder = recorder;
    }
}
