package wvpserver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import brirorio.Defines;
import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages40.*;

/**
 * Stand-in for the WVP server, which can't be had here: a small working replacement that speaks
 * the protocol as the client code shows it (see the README), with the project's own message
 * classes. Users and groups come from a text file (login,password,display name,group per line);
 * sessions, favourites, meetings and calls live in memory; uploaded files go to a folder.
 * Frames from clients may be clear or AES-256 wrapped (type 14, encryption 11): first with the
 * default key, then with the key of the session's key seed, as the client switches. Replies go
 * out in clear, which the client reads on every channel. With {@code --media udp} (a host of its
 * own: stubs/wvpserver/netns.sh) media also goes over UDP, on ports of each member's own.
 */
public class WvpServer {

    static final String SERVER_VERSION = "18.103";
    /** TCP-only media, no media encryption. */
    static final String USER_CONFIG = "1:101|6:601";
    /** TCP and UDP media, no media encryption. */
    static final String USER_CONFIG_UDP = "1:100|6:601";
    /** The packets of the QosFecProcess stand-in: a 12-byte header and at most 1024 bytes. */
    static final int FEC_HEADER = 12;
    static final int FEC_CHUNK = 1024;
    static final int BLOCK_SIZE = 64 * 1024;

    static class User {
        final String loginName;
        final String displayName;
        final String group;
        final String id;
        volatile String passwordMd5;
        final Set<String> favourites = ConcurrentHashMap.newKeySet();
        volatile String session;
        volatile String keySeed;
        volatile int deviceType;
        volatile Connection base;
        /** The last DeviceStateReport (4) and LocationData (202) the user sent. */
        final Map<Integer, WvpMessage> reports = new ConcurrentHashMap<>();

        User(String loginName, String password, String displayName, String group) {
            this.loginName = loginName;
            this.displayName = displayName;
            this.group = group;
            this.id = Util.getMd5(loginName.toLowerCase());
            this.passwordMd5 = Util.getMd5(password);
        }

        boolean isOnline() {
            return base != null && base.open;
        }
    }

    static class Member {
        final User user;
        final String streamId = UUID.randomUUID().toString().replace("-", "");
        final int index;
        int width;
        int height;
        Connection media;
        /** Stream downloads (1095) of this member's video, as a desktop share is watched. */
        final List<Connection> deskViewers = new CopyOnWriteArrayList<>();
        /** UDP media: the member's main port (SP) and sub port (SSP), and its FEC sequences. */
        UdpPort main;
        UdpPort sub;
        final int[] sendSeq = new int[2];

        Member(User user, int index) {
            this.user = user;
            this.index = index;
        }
    }

    static class Meeting {
        final String id = Util.getRandomMD5UUID();
        final User owner;
        final int type;
        final long openTime = System.currentTimeMillis();
        final Map<String, Member> members = new LinkedHashMap<>();
        int nextIndex;

        Meeting(User owner, int type) {
            this.owner = owner;
            this.type = type;
        }
    }

    static class StoredFile {
        final File file;
        final String extension;
        final String ownerId;

        StoredFile(File file, String extension, String ownerId) {
            this.file = file;
            this.extension = extension;
            this.ownerId = ownerId;
        }
    }

    private final String host;
    private final int port;
    private final int dataPort;
    private final File filesDir;
    /** Serves UDP media ({@code --media udp}). */
    public boolean udp;
    /** The version that logins are answered with. */
    public volatile String serverVersion = SERVER_VERSION;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> groups = new LinkedHashMap<>();
    final Map<String, Meeting> meetings = new ConcurrentHashMap<>();
    final Map<String, Connection> inviteChannels = new ConcurrentHashMap<>();
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> listeners = new ArrayList<>();
    private DatagramSocket testSocket;
    private final AtomicLong testBytes = new AtomicLong();
    private ScheduledExecutorService heartbeat;

    public WvpServer(String host, int port, int dataPort, File usersFile, File filesDir) throws IOException {
        this.host = host;
        this.port = port;
        this.dataPort = dataPort;
        this.filesDir = filesDir;
        for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s*,\\s*");
            if (line.trim().isEmpty() || line.startsWith("#") || parts.length < 4) {
                continue;
            }
            User user = new User(parts[0], parts[1], parts[2], parts[3]);
            users.put(user.id, user);
            groups.put(Util.getMd5("group:" + user.group), user.group);
        }
    }

    /** Opens the main and data ports and the network-test port; returns the bound main port. */
    public int start() throws IOException {
        filesDir.mkdirs();
        for (int p : new int[]{port, dataPort}) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(host, p));
            listeners.add(server);
            Thread accept = new Thread(() -> acceptLoop(server), "wvp-accept-" + p);
            accept.setDaemon(true);
            accept.start();
        }
        testSocket = new DatagramSocket(0, InetAddress.getByName(host));
        Thread udp = new Thread(this::countTestBytes, "wvp-nettest");
        udp.setDaemon(true);
        udp.start();
        heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "wvp-heartbeat");
            t.setDaemon(true);
            return t;
        });
        heartbeat.scheduleAtFixedRate(() -> {
            for (Connection c : connections) {
                c.send(new HeartbeatRequest());
            }
        }, 5, 5, TimeUnit.SECONDS);
        return listeners.get(0).getLocalPort();
    }

    public int getPort() {
        return listeners.get(0).getLocalPort();
    }

    public int getDataPort() {
        return listeners.get(1).getLocalPort();
    }

    /** What a user last reported on the base channel: DeviceStateReport (4) or LocationData (202). */
    public synchronized WvpMessage lastReport(String loginName, int type) {
        User u = userById(Util.getMd5(loginName.toLowerCase()));
        return u == null ? null : u.reports.get(type);
    }

    /** Drops a user's connections as a broken link does: the sockets close without a Bye. */
    public synchronized void disconnect(String loginName) {
        for (Connection c : connections) {
            if (c.user != null && c.user.loginName.equals(loginName)) {
                c.close(false);
            }
        }
    }

    public void stop() {
        if (heartbeat != null) {
            heartbeat.shutdownNow();
        }
        for (ServerSocket s : listeners) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (testSocket != null) {
            testSocket.close();
        }
        for (Meeting m : meetings.values()) {
            m.members.values().forEach(WvpServer::closeUdp);
        }
        for (Connection c : connections) {
            c.close(true);
        }
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Connection c = new Connection(socket);
                connections.add(c);
                Thread t = new Thread(c::readLoop, "wvp-conn-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void countTestBytes() {
        byte[] buffer = new byte[65536];
        while (!testSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                testSocket.receive(packet);
                testBytes.addAndGet(packet.getLength());
            } catch (IOException e) {
                return;
            }
        }
    }

    synchronized User userById(String id) {
        return id == null ? null : users.get(id);
    }

    /** One client connection on either port. */
    class Connection {
        final String id = UUID.randomUUID().toString();
        final Socket socket;
        final DataOutputStream out;
        volatile boolean open = true;
        byte[] key = Defines.getDefaultKey();
        User user;
        Meeting meeting;
        Member member;
        OutputStream upload;
        String uploadId;
        long uploadLeft;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void send(WvpMessage message) {
            sendFrame(message.toFullMessageBytes());
        }

        synchronized void sendFrame(byte[] frame) {
            if (!open) {
                return;
            }
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close(false);
            }
        }

        void close(boolean sayBye) {
            if (sayBye) {
                send(new Bye());
            }
            open = false;
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (upload != null) {
                try {
                    upload.close();
                } catch (IOException ignored) {
                }
            }
            if (member != null && member.media == this) {
                member.media = null;
            }
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[WvpMessageHead.WVP_MSG_HEAD_LENGTH];
                while (open) {
                    in.readFully(head);
                    if (!WvpMessageHead.checkMessageHead(head)) {
                        break;
                    }
                    byte[] body = new byte[WvpMessageHead.getMessageBodyLength(head)];
                    in.readFully(body);
                    byte[] frameHead = head;
                    if (WvpMessageHead.getMessageType(head) == 14) {
                        EncryptionMessage em = new EncryptionMessage();
                        em.loadByBytes(body);
                        frameHead = em.headBuffer;
                        body = decrypt(em.encryptionType, em.bodyBuffer);
                    }
                    int type = WvpMessageHead.getMessageType(frameHead);
                    byte[] frame = new byte[12 + body.length];
                    System.arraycopy(frameHead, 0, frame, 0, 12);
                    System.arraycopy(body, 0, frame, 12, body.length);
                    handle(type, WvpMessage.fromBytes(type, body), frame);
                }
            } catch (Exception e) {
                // a closed or broken socket ends the connection
            }
            close(false);
        }

        byte[] decrypt(int encryptionType, byte[] data) throws Exception {
            if (encryptionType == 11) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                return cipher.doFinal(data);
            }
            throw new IOException("unsupported encryption type " + encryptionType);
        }

        void handle(int type, WvpMessage message, byte[] frame) throws IOException {
            synchronized (WvpServer.this) {
                switch (type) {
                    case 7:
                        close(false);
                        return;
                    case 1053:
                        DeviceActiveResponse active = new DeviceActiveResponse();
                        active.resultCode = 1;
                        active.deviceID = Util.getRandomMD5UUID();
                        send(active);
                        return;
                    case 1015:
                        login((UserLoginRequest) message);
                        return;
                    case 1003:
                        connect((ChannelConnectRequest) message);
                        return;
                    case 217:
                    case 220:
                        relay(frame);
                        return;
                    case 214:
                        receiveBlock(((StreamBlock) message).blockData);
                        return;
                    default:
                        break;
                }
                if (user == null) {
                    if (type != 12 && type != 13) {
                        close(true);
                    }
                    return;
                }
                handleSession(type, message);
            }
        }

        /**
         * A refused or kicked client closes the channel itself: a Bye right behind the reply would
         * close it first, and the client's channel drops a message it has not handed on yet.
         */
        void login(UserLoginRequest request) {
            UserLoginResponse response = new UserLoginResponse();
            User u = userById(request.userID);
            if (u == null || !u.passwordMd5.equalsIgnoreCase(request.password)) {
                response.resultCode = _ResultCodes.LoginBad;
                response.description = "用户名或密码错误";
                send(response);
                return;
            }
            if (request.loginMode == 1 && (u.session == null || !u.session.equals(request.loginSession))) {
                response.resultCode = _ResultCodes.LoginConflict;
                response.description = "该用户已在其它终端登录";
                send(response);
                return;
            }
            Connection old = u.base;
            if (old != null && old != this && old.open && request.loginMode == 0) {
                EventMessage kick = new EventMessage();
                kick.ID = Util.getRandomMD5UUID();
                kick.eventType = _EventTypes.LoginConflict;
                kick.content = "该用户已在其它终端登录";
                old.send(kick);
            }
            if (request.loginMode == 0 || u.session == null) {
                u.session = Util.getRandomMD5UUID();
            }
            u.keySeed = request.keySeed;
            u.deviceType = request.deviceType;
            u.base = this;
            user = u;
            key = Util.getEncryptKey(request.keySeed);
            response.resultCode = 1;
            response.loginSession = u.session;
            response.displayName = u.displayName;
            response.loginName = u.loginName;
            response.serverVersion = serverVersion;
            response.userConfig = udp ? USER_CONFIG_UDP : USER_CONFIG;
            response.title = u.group;
            response.lastLoginTime = new Date();
            send(response);
        }

        void connect(ChannelConnectRequest request) {
            ChannelConnectResponse response = new ChannelConnectResponse();
            User u = userById(request.userID);
            if (u == null || u.session == null || !u.session.equals(request.loginSession)) {
                response.resultCode = _ResultCodes.LoginIncorrectSession;
                response.description = "会话不正确";
                send(response);
                close(true);
                return;
            }
            user = u;
            key = Util.getEncryptKey(u.keySeed);
            response.resultCode = 1;
            send(response);
        }

        void handleSession(int type, WvpMessage message) throws IOException {
            switch (type) {
                case 1005: {
                    ChannelDisconnectResponse response = new ChannelDisconnectResponse();
                    response.resultCode = 1;
                    send(response);
                    break;
                }
                case 1023:
                    if (user.base == this) {
                        user.base = null;
                        user.session = null;
                    }
                    close(true);
                    break;
                case 1069:
                    sendGroups();
                    break;
                case 1067:
                    sendUsers((GetUserListRequest) message);
                    break;
                case 1111: {
                    SetFavoritesRequest request = (SetFavoritesRequest) message;
                    for (String id : request.favoritesIDList == null ? new String[0] : request.favoritesIDList.split(",")) {
                        if (request.setMode == 2) {
                            user.favourites.remove(id.trim());
                        } else if (userById(id.trim()) != null) {
                            user.favourites.add(id.trim());
                        }
                    }
                    SetFavoritesResponse response = new SetFavoritesResponse();
                    response.resultCode = 1;
                    send(response);
                    break;
                }
                case 1081: {
                    UserPasswordUpdateRequest request = (UserPasswordUpdateRequest) message;
                    UserPasswordUpdateResponse response = new UserPasswordUpdateResponse();
                    response.userID = user.id;
                    if (user.passwordMd5.equalsIgnoreCase(request.oldPassword) && request.newPassword != null
                            && !request.newPassword.isEmpty()) {
                        user.passwordMd5 = request.newPassword;
                        response.resultCode = 1;
                    } else {
                        response.resultCode = _ResultCodes.PasswordUpdateError;
                        response.description = "原密码错误";
                    }
                    send(response);
                    break;
                }
                case 1071: {
                    MeetingStartRequest request = (MeetingStartRequest) message;
                    User owner = userById(request.ownerID);
                    Meeting m = new Meeting(owner != null ? owner : user, request.meetingType);
                    meetings.put(m.id, m);
                    MeetingStartResponse response = new MeetingStartResponse();
                    response.resultCode = 1;
                    response.meetingID = m.id;
                    response.serviceAddress = host;
                    response.servicePort = getPort();
                    send(response);
                    break;
                }
                case 1075:
                    invite((MeetingInviteRequest) message);
                    break;
                case 1076: {
                    MeetingInviteResponse response = (MeetingInviteResponse) message;
                    Connection inviter = response.channelID == null ? null : inviteChannels.remove(response.channelID);
                    if (inviter != null) {
                        inviter.send(response);
                    }
                    break;
                }
                case 1037:
                    join((MeetingJoinRequest) message);
                    break;
                case 1077:
                    sendMeetingInfo(((GetMeetingInfoRequest) message).meetingID);
                    break;
                case 1039: {
                    MeetingLeaveRequest request = (MeetingLeaveRequest) message;
                    MeetingLeaveResponse response = new MeetingLeaveResponse();
                    response.meetingID = request.meetingID;
                    response.streamID = request.streamID;
                    response.resultCode = leave(meetings.get(request.meetingID), user) ? 1 : _ResultCodes.NoMeeting;
                    send(response);
                    break;
                }
                case 1073: {
                    String meetingId = ((MeetingEndRequest) message).meetingID;
                    MeetingEndResponse response = new MeetingEndResponse();
                    response.meetingID = meetingId;
                    response.resultCode = end(meetingId) ? 1 : _ResultCodes.NoMeeting;
                    send(response);
                    break;
                }
                case 1041:
                    route((RouteMessageRequest) message);
                    break;
                case 1083:
                    startUpload((FileUploadRequest) message);
                    break;
                case 1085:
                    download((FileDownloadRequest) message);
                    break;
                case 1113: {
                    testBytes.set(0);
                    NetworkTestBeginResponse response = new NetworkTestBeginResponse();
                    response.resultCode = 1;
                    response.testID = Util.getRandomMD5UUID();
                    response.testAddress = host;
                    response.testPort = testSocket.getLocalPort();
                    send(response);
                    break;
                }
                case 1115: {
                    NetworkTestEndResponse response = new NetworkTestEndResponse();
                    response.resultCode = 1;
                    response.totalReceiveBytes = testBytes.get();
                    send(response);
                    break;
                }
                case 1079: {
                    StateListenRequest request = (StateListenRequest) message;
                    StateListenResponse response = new StateListenResponse();
                    response.resultCode = 1;
                    for (String id : request.targetID == null ? new String[0] : request.targetID.split(",")) {
                        if (userById(id.trim()) == null) {
                            response.resultCode = _ResultCodes.NoTarget;
                        }
                    }
                    response.listenType = request.listenType;
                    send(response);
                    break;
                }
                case 1059: {
                    GetMediaStreamStartResponse response = new GetMediaStreamStartResponse();
                    response.resultCode = 1;
                    response.streamID = Util.getRandomMD5UUID();
                    response.serviceAddress = host;
                    response.servicePort = getDataPort();
                    send(response);
                    break;
                }
                case 1061: {
                    GetMediaStreamEndResponse response = new GetMediaStreamEndResponse();
                    response.resultCode = 1;
                    send(response);
                    break;
                }
                case 1095:
                    streamDownload((StreamDownloadRequest) message);
                    break;
                case 4:
                case 202:
                    user.reports.put(type, message);
                    break;
                default:
                    // heartbeat replies and route replies
                    break;
            }
        }

        void sendGroups() {
            GetUserGroupListResponse response = new GetUserGroupListResponse();
            response.resultCode = 1;
            response.count = groups.size();
            send(response);
            for (Map.Entry<String, String> group : groups.entrySet()) {
                UserGroupInfoMessage info = new UserGroupInfoMessage();
                info.id = group.getKey();
                info.name = group.getValue();
                info.description = group.getValue();
                info.createTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
                send(info);
            }
        }

        void sendUsers(GetUserListRequest request) {
            List<User> found = new ArrayList<>();
            for (User u : users.values()) {
                boolean match;
                if (request.requestType == _GetUserListTypes.UserFavorites) {
                    match = user.favourites.contains(u.id);
                } else if (request.requestType == _GetUserListTypes.GroupUsers && request.ownerID != null
                        && groups.containsKey(request.ownerID)) {
                    match = groups.get(request.ownerID).equals(u.group);
                } else if (request.searchParam != null && !request.searchParam.isEmpty()) {
                    String key = request.searchParam.toLowerCase();
                    match = u.loginName.toLowerCase().contains(key) || u.displayName.toLowerCase().contains(key);
                } else {
                    match = request.requestType == _GetUserListTypes.None;
                }
                if (match && (request.widthOffline || u.isOnline())) {
                    found.add(u);
                }
            }
            GetUserListResponse response = new GetUserListResponse();
            response.resultCode = 1;
            response.count = found.size();
            send(response);
            for (User u : found) {
                UserInfoMessage info = new UserInfoMessage();
                info.ID = u.id;
                info.displayName = u.displayName;
                info.loginName = u.loginName;
                info.description = u.group;
                info.isOnline = u.isOnline();
                info.onlineDeviceTypes = u.isOnline() ? String.valueOf(u.deviceType) : "";
                send(info);
            }
        }

        void invite(MeetingInviteRequest request) {
            User target = userById(request.targetUserID);
            if (request.inviteType == _InviteTypes.LeaveMeeting) {
                if (target != null && target.isOnline()) {
                    target.base.send(request);
                }
                return;
            }
            if (target == null || !target.isOnline()) {
                MeetingInviteResponse response = new MeetingInviteResponse();
                response.meetingID = request.meetingID;
                response.sourceUserID = request.sourceUserID;
                response.targetUserID = request.targetUserID;
                response.resultCode = _ResultCodes.TargetOffline;
                send(response);
                return;
            }
            request.sourceUserID = user.id;
            request.sourceUserLoginName = user.loginName;
            request.sourceUserDisplayName = user.displayName;
            request.channelID = id;
            inviteChannels.put(id, this);
            target.base.send(request);
        }

        void join(MeetingJoinRequest request) throws IOException {
            Meeting m = meetings.get(request.meetingID);
            MeetingJoinResponse response = new MeetingJoinResponse();
            response.meetingID = request.meetingID;
            if (m == null) {
                response.resultCode = _ResultCodes.NoMeeting;
                send(response);
                return;
            }
            Member mb = m.members.get(user.id);
            if (mb == null) {
                mb = new Member(user, m.nextIndex++);
                m.members.put(user.id, mb);
            }
            mb.width = request.mediaWidth;
            mb.height = request.mediaHeight;
            mb.media = this;
            meeting = m;
            member = mb;
            response.resultCode = 1;
            response.streamID = mb.streamId;
            response.serviceAddress = host;
            // Over UDP a member has ports of its own: a client binds SP and SSP locally, so two
            // clients on one host must get other numbers.
            if (udp && mb.main == null) {
                mb.main = new UdpPort(m, mb);
            }
            if (udp && request.usedSubServicePort && mb.sub == null) {
                mb.sub = new UdpPort(m, mb);
            }
            response.servicePort = mb.main != null ? mb.main.socket.getLocalPort() : socket.getLocalPort();
            response.subServicePort = mb.sub != null ? mb.sub.socket.getLocalPort() : 0;
            response.indexOfMeeting = mb.index;
            response.videoEncodeType = request.videoEncodeType;
            response.audioEncodeType = request.audioEncodeType;
            response.meetingType = m.type;
            send(response);
            meetingEvent(m, _MeetingEventTypes.Joined, user);
        }

        void sendMeetingInfo(String meetingId) {
            Meeting m = meetings.get(meetingId);
            GetMeetingInfoResponse response = new GetMeetingInfoResponse();
            response.meetingID = meetingId;
            if (m == null) {
                response.resultCode = _ResultCodes.NoMeeting;
                send(response);
                return;
            }
            StringBuilder list = new StringBuilder();
            for (Member mb : m.members.values()) {
                if (list.length() > 0) {
                    list.append('|');
                }
                list.append(mb.user.id).append(',').append(mb.user.displayName).append(',')
                        .append(mb.user.loginName).append(',').append(mb.user.deviceType).append(',').append(mb.index);
            }
            response.resultCode = 1;
            response.ownerID = m.owner.id;
            response.creatorID = m.owner.id;
            response.meetingType = m.type;
            response.openTime = m.openTime;
            response.currentUserList = list.toString();
            send(response);
        }

        void relay(byte[] frame) {
            if (meeting == null || member == null) {
                return;
            }
            if (WvpMessageHead.getMessageType(frame) == 217) {
                deliver(meeting, member, frame[12], Arrays.copyOfRange(frame, 13, frame.length), frame);
                return;
            }
            for (Member other : meeting.members.values()) {
                if (other != member && other.media != null) {
                    other.media.sendFrame(frame);
                }
            }
        }

        void route(RouteMessageRequest request) {
            request.senderID = user.id;
            request.senderName = user.displayName + "|" + user.loginName;
            List<User> targets = new ArrayList<>();
            Meeting m = request.targetID == null ? null : meetings.get(request.targetID);
            if (request.targetType == _RouteMessageTargetTypes.MeetingMessage && m != null) {
                for (Member mb : m.members.values()) {
                    targets.add(mb.user);
                }
                targets.remove(user);
            } else if (request.targetType == _RouteMessageTargetTypes.MeetingOwnerDevice && m != null) {
                targets.add(m.owner);
            } else {
                for (String id : request.targetID == null ? new String[0] : request.targetID.split(",")) {
                    User target = userById(id.trim());
                    if (target != null) {
                        targets.add(target);
                    }
                }
            }
            for (User target : targets) {
                if (target.isOnline()) {
                    target.base.send(request);
                }
            }
        }

        void startUpload(FileUploadRequest request) throws IOException {
            FileUploadResponse response = new FileUploadResponse();
            uploadId = Util.getRandomMD5UUID();
            String extension = request.extensionName == null ? "" : request.extensionName;
            File file = new File(filesDir, uploadId + (extension.startsWith(".") || extension.isEmpty() ? "" : ".") + extension);
            upload = new FileOutputStream(file);
            uploadLeft = request.fileSize;
            files.put(uploadId, new StoredFile(file, extension, request.ownerID));
            response.resultCode = 1;
            response.fileID = uploadId;
            response.maxStreamBlockSize = BLOCK_SIZE;
            response.storageCategory = request.storageCategory;
            send(response);
            if (uploadLeft <= 0) {
                finishUpload();
            }
        }

        void receiveBlock(byte[] data) throws IOException {
            if (upload == null) {
                return;
            }
            int length = (int) Math.min(data.length, uploadLeft);
            upload.write(data, 0, length);
            uploadLeft -= length;
            if (uploadLeft <= 0) {
                finishUpload();
            }
        }

        void finishUpload() throws IOException {
            upload.close();
            upload = null;
        }

        void download(FileDownloadRequest request) throws IOException {
            StoredFile stored = request.fileID == null ? null : files.get(request.fileID);
            FileDownloadResponse response = new FileDownloadResponse();
            response.fileID = request.fileID;
            if (stored == null || !stored.file.exists()) {
                response.resultCode = String.valueOf(_ResultCodes.NoTarget);
                send(response);
                return;
            }
            byte[] content = Files.readAllBytes(stored.file.toPath());
            response.resultCode = "1";
            response.fileSize = content.length;
            response.extensionName = stored.extension;
            response.ownerID = stored.ownerId;
            response.maxStreamBlockSize = BLOCK_SIZE;
            send(response);
            for (int offset = 0; offset < content.length; offset += BLOCK_SIZE) {
                int length = Math.min(BLOCK_SIZE, content.length - offset);
                byte[] block = new byte[length];
                System.arraycopy(content, offset, block, 0, length);
                sendFrame(StreamBlock.toFullBuffer(block, length));
            }
        }

        void streamDownload(StreamDownloadRequest request) {
            StreamDownloadResponse response = new StreamDownloadResponse();
            response.routingID = request.routingID;
            response.resultCode = _ResultCodes.NoTarget;
            for (Meeting m : meetings.values()) {
                for (Member mb : m.members.values()) {
                    if (mb.streamId.equals(request.routingID)) {
                        mb.deskViewers.add(this);
                        response.resultCode = 1;
                        response.mediaWidth = mb.width;
                        response.mediaHeight = mb.height;
                        response.serviceAddress = host;
                        response.servicePort = getDataPort();
                    }
                }
            }
            send(response);
        }
    }

    /**
     * Offers an app update to every user online (EventMessage, event 9): TAG is where the package
     * is ("[Local]/path" on this host's web server, "[Remote]" and a full URL), CONTENT the notice.
     */
    public synchronized void offerUpdate(String tag, String content) {
        for (User u : users.values()) {
            if (u.isOnline()) {
                EventMessage update = new EventMessage();
                update.ID = Util.getRandomMD5UUID();
                update.eventType = _EventTypes.NewVersion;
                update.tag = tag;
                update.content = content;
                u.base.send(update);
            }
        }
    }

    void meetingEvent(Meeting m, int eventType, User source) {
        MeetingEvent event = new MeetingEvent();
        event.meetingID = m.id;
        event.eventType = eventType;
        event.sourceID = source.id;
        event.content = source.displayName;
        Set<User> told = new LinkedHashSet<>();
        for (Member mb : m.members.values()) {
            told.add(mb.user);
        }
        told.add(m.owner);
        if (eventType != _MeetingEventTypes.MeetingEnd) {
            told.remove(source);
        }
        for (User u : told) {
            if (u.isOnline()) {
                u.base.send(event);
            }
        }
    }

    /**
     * A media package (0 audio, 1 video) from a member goes to every other member: split again
     * under that member's own sequence over UDP (audio to its sub port where it has one), else as a
     * 217 frame over TCP (FRAME, where it came in one); video also goes to the stream's viewers
     * (1095) as media samples.
     */
    void deliver(Meeting m, Member from, int type, byte[] media, byte[] frame) {
        for (Member other : m.members.values()) {
            if (other == from) {
                continue;
            }
            UdpPort port = type == 0 && other.sub != null && other.sub.peer != null ? other.sub : other.main;
            if (port != null && port.peer != null) {
                int seq = other.sendSeq[type]++;
                int count = (media.length + FEC_CHUNK - 1) / FEC_CHUNK;
                for (int i = 0; i < count; i++) {
                    int part = Math.min(FEC_CHUNK, media.length - i * FEC_CHUNK);
                    port.send(ByteBuffer.allocate(1 + FEC_HEADER + part).put((byte) type).putInt(seq)
                            .putShort((short) i).putShort((short) count).putInt(media.length)
                            .put(media, i * FEC_CHUNK, part).array());
                }
            } else if (other.media != null) {
                if (frame == null) {
                    MediaChannelPackage tcp = new MediaChannelPackage();
                    tcp.dataType = type;
                    tcp.dataBuffer = media;
                    frame = tcp.toFullMessageBytes();
                }
                other.media.sendFrame(frame);
            }
        }
        // The stream is downloaded as media samples in frames of the video's encode type.
        if (type == 1 && MediaPackageVideo.CheckPackage(media)) {
            MediaSample sample = MediaPackageVideo.ConvertToMediaSample(media);
            sample.messageType = sample._encodeType;
            if (sample._encodeType == 1 || sample._encodeType == 26) {
                for (Connection viewer : from.deskViewers) {
                    viewer.sendFrame(sample.toFullMessageBytes());
                }
            }
        }
    }

    static void closeUdp(Member mb) {
        for (UdpPort port : new UdpPort[]{mb.main, mb.sub}) {
            if (port != null) {
                port.socket.close();
            }
        }
    }

    /**
     * A UDP media port of one member's own: P2P requests (1051) are answered to their source, which
     * becomes the member's address on this port; transfer reports (1101) are answered from what came
     * here; OBD reports (218) are kept; FEC packets are joined into media packages and delivered.
     */
    class UdpPort {
        final Meeting meeting;
        final Member member;
        final DatagramSocket socket;
        volatile SocketAddress peer;
        long received;
        long sent;
        long reportTime = System.currentTimeMillis();
        long reportReceived;
        long reportSent;
        int reports;
        /** The frame being joined per media (0 audio, 1 video): sequence, bytes, packets had. */
        final int[] seq = {-1, -1};
        final byte[][] frame = new byte[2][];
        final boolean[][] have = new boolean[2][];
        final int[] got = new int[2];

        UdpPort(Meeting meeting, Member member) throws IOException {
            this.meeting = meeting;
            this.member = member;
            socket = new DatagramSocket(0, InetAddress.getByName(host));
            Thread t = new Thread(this::readLoop, "wvp-udp-" + socket.getLocalPort());
            t.setDaemon(true);
            t.start();
        }

        void readLoop() {
            byte[] buffer = new byte[65536];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return;
                }
                byte[] data = Arrays.copyOf(buffer, packet.getLength());
                synchronized (WvpServer.this) {
                    try {
                        handle(packet.getSocketAddress(), data);
                    } catch (RuntimeException e) {
                        // a datagram that is no message nor media package is dropped
                    }
                    received += data.length;
                }
            }
        }

        void handle(SocketAddress source, byte[] data) {
            if (WvpMessage.isWvpMessage(data)) {
                int type = WvpMessageHead.getMessageType(data);
                WvpMessage message = WvpMessage.fromBytes(type, Arrays.copyOfRange(data, 12, data.length));
                if (type == 1051) {
                    peer = source;
                    P2PResponse response = new P2PResponse();
                    response.streamID = ((P2PRequest) message).streamID;
                    response.resultCode = 1;
                    send(response.toFullMessageBytes());
                } else if (type == 1101) {
                    send(report((TransferReportRequest) message).toFullMessageBytes());
                } else if (type == 218) {
                    member.user.reports.put(type, message);
                }
            } else if (FecPackage.checkMessageHead(data) && data.length > 1 + FEC_HEADER) {
                int type = data[0];
                ByteBuffer b = ByteBuffer.wrap(data, 1, data.length - 1);
                int s = b.getInt(), index = b.getShort() & 0xffff, count = b.getShort() & 0xffff, total = b.getInt();
                if (s != seq[type]) { // a new frame: one still missing a packet is dropped
                    seq[type] = s;
                    frame[type] = new byte[total];
                    have[type] = new boolean[count];
                    got[type] = 0;
                }
                if (frame[type] == null || have[type][index] || index * FEC_CHUNK + b.remaining() > total) {
                    return;
                }
                b.get(frame[type], index * FEC_CHUNK, b.remaining());
                have[type][index] = true;
                if (++got[type] == count) {
                    byte[] media = frame[type];
                    frame[type] = null;
                    deliver(meeting, member, type, media, null);
                }
            }
        }

        /** The answer to a transfer report (1101): what came from the member here against its TSB. */
        TransferReportResponse report(TransferReportRequest request) {
            long now = System.currentTimeMillis();
            long elapsed = Math.max(1, now - reportTime);
            TransferReportResponse response = new TransferReportResponse();
            response.requestTimestamp = request.requestTimestamp;
            response.tag = request.tag;
            response.totalReceiveBytes = received;
            response.arrivalRate = request.totalSendBytes > 0 ? Math.min(1f, (float) received / request.totalSendBytes) : 1f;
            response.currentReceiveSpeed = (int) ((received - reportReceived) * 1000 / elapsed);
            response.currentSendSpeed = (int) ((sent - reportSent) * 1000 / elapsed);
            // as VBRControler reads it: 1 raises the video rate, 2 keeps it, 3 and 4 lower it
            response.receiveQuality = response.arrivalRate >= 0.98f ? 1 : response.arrivalRate >= 0.9f ? 2
                    : response.arrivalRate >= 0.7f ? 3 : 4;
            response.receiveQualityTimes = ++reports;
            reportTime = now;
            reportReceived = received;
            reportSent = sent;
            return response;
        }

        void send(byte[] data) {
            SocketAddress to = peer;
            if (to == null) {
                return;
            }
            try {
                socket.send(new DatagramPacket(data, data.length, to));
                sent += data.length;
            } catch (IOException e) {
                // a closed port or an unreachable member drops the datagram, as UDP does
            }
        }
    }

    boolean leave(Meeting m, User u) {
        Member mb = m == null ? null : m.members.remove(u.id);
        if (mb == null) {
            return false;
        }
        closeUdp(mb);
        meetingEvent(m, _MeetingEventTypes.Leave, u);
        return true;
    }

    boolean end(String meetingId) {
        Meeting m = meetingId == null ? null : meetings.remove(meetingId);
        if (m == null) {
            return false;
        }
        m.members.values().forEach(WvpServer::closeUdp);
        meetingEvent(m, _MeetingEventTypes.MeetingEnd, m.owner);
        return true;
    }

    /**
     * {@code --host 127.0.0.1 --port 1011 --data-port 1012 --users FILE --files DIR --media tcp|udp}.
     * A line "report LOGIN TYPE" on standard input prints what the user last reported of that type
     * (4, 202, 218) as "report XML", or "report none".
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("--host", "127.0.0.1");
        options.put("--port", "1011");
        options.put("--data-port", "1012");
        options.put("--users", "stubs/wvpserver/users.txt");
        options.put("--files", "target/wvp-files");
        options.put("--media", "tcp");
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        WvpServer server = new WvpServer(options.get("--host"), Integer.parseInt(options.get("--port")),
                Integer.parseInt(options.get("--data-port")), new File(options.get("--users")),
                new File(options.get("--files")));
        server.udp = "udp".equals(options.get("--media"));
        server.start();
        System.out.println("WVP stand-in listening on " + options.get("--host") + ":" + server.getPort()
                + " and " + server.getDataPort() + ", " + server.users.size() + " users");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 3 && words[0].equals("report")) {
                WvpMessage report = server.lastReport(words[1], Integer.parseInt(words[2]));
                System.out.println("report " + (report == null ? "none" : new String(report.toBytes(), StandardCharsets.UTF_8).replace('\n', ' ')));
            }
        }
        Thread.currentThread().join();
    }
}
