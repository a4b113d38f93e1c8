/*
 * Holds one call participant: an ID, a display name, a stream kind, a stream index, a call state
 * and a meeting type, filled through overloaded constructors and plain getters and setters.
 */
package brirorio.helpermax.bean;

public class MemberBean {
    public static final int STATE_CALLING = 0;
    public static final int STATE_IN = 1;
    public static final int TYPE_RECORD = 0; //发布流　音频或视频
    public static final int TYPE_PLAY = 1; //订阅的视频或音频
    public static final int TYPE_AUDIO = 2; //订阅的音频
    private String userID;
    private String userName;
    /**
     * One of TYPE_RECORD, TYPE_PLAY or TYPE_AUDIO; constructors that omit it leave 0, which reads
     * as TYPE_RECORD.
     */
    private int type;
    private int streamIndex;
    private int state = STATE_CALLING;//是否在通话中
    private int meetingType;

    /**
     * Only the ID is set; the name stays null, and type, stream index and meeting type stay 0.
     */
    public MemberBean(String userID) {
        this.userID = userID;
    }

    public MemberBean(String userID, int type) {
        this.userID = userID;
        this.type = type;
    }

    public MemberBean(String userID, int type, int streamIndex) {
        this.userID = userID;
        this.type = type;
        this.streamIndex = streamIndex;
    }

    public MemberBean(String userID, String userName, int type, int streamIndex) {
        this.userID = userID;
        this.userName = userName;
        this.type = type;
        this.streamIndex = streamIndex;
    }

    /**
     * The fullest constructor; the others set a leading subset of these fields and leave the rest
     * at their defaults.
     */
    public MemberBean(String userID, String userName, int type, int streamIndex, int meetingType) {
        this.userID = userID;
        this.userName = userName;
        this.type = type;
        this.streamIndex = streamIndex;
        this.meetingType = meetingType;
    }
    public String getId() {
        return userID;
    }
    public String getName(){
        return userName;
    }
    public void setId(String id){
        this.userID = id;
    }
    public void setName(String name){
        this.userName = name;
    }
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    public void setStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }
}
