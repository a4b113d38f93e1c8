/*
 * Wraps a client's request and response exchanges with a messaging and meeting server over
 * WvpChannel connections. login opens the base channel, sends the login request and stores a newly
 * derived encryption key in AppComm.baseSet. Connect then opens one more channel per operation and
 * sends a channel-connect request built from the session and key that login left in AppComm. Most
 * operation methods call Connect with a callback that first forwards every event to the caller's
 * callback. Then, once a message of type 1004 arrives with resultCode 1, that callback sends the
 * operation's own request on the same channel, so the returned channel exists before that request
 * has gone out. The ...Data methods run such an operation on a background thread, gather the
 * streamed records into a list, close the channel and report through OnRequestCallback.
 */
package brirorio.helpermax.util;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.channel.WvpChannel.ChannelEventCallback;
import brirorio.helpermax.channel.WvpChannel.IChannelEventCallback;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages40.ChannelConnectRequest;
import brirorio.wvp.messages40.ChannelConnectResponse;
import brirorio.wvp.messages40.ChannelDisconnectRequest;
import brirorio.wvp.messages40.DeviceActiveRequest;
import brirorio.wvp.messages40.FileDownloadRequest;
import brirorio.wvp.messages40.FileUploadRequest;
import brirorio.wvp.messages40.GetMediaStreamStartRequest;
import brirorio.wvp.messages40.GetMeetingInfoRequest;
import brirorio.wvp.messages40.GetUserGroupListRequest;
import brirorio.wvp.messages40.GetUserGroupListResponse;
import brirorio.wvp.messages40.GetUserListRequest;
import brirorio.wvp.messages40.GetUserListResponse;
import brirorio.wvp.messages40.MeetingEndRequest;
import brirorio.wvp.messages40.MeetingEndResponse;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.MeetingJoinRequest;
import brirorio.wvp.messages40.MeetingLeaveRequest;
import brirorio.wvp.messages40.MeetingLeaveResponse;
import brirorio.wvp.messages40.MeetingStartRequest;
import brirorio.wvp.messages40.NetworkTestBeginRequest;
import brirorio.wvp.messages40.NetworkTestEndRequest;
import brirorio.wvp.messages40.RouteMessageRequest;
import brirorio.wvp.messages40.SetFavoritesRequest;
import brirorio.wvp.messages40.StreamDownloadRequest;
import brirorio.wvp.messages40.UserGroupInfoMessage;
import brirorio.wvp.messages40.UserInfoMessage;
import brirorio.wvp.messages40.UserLoginRequest;
import brirorio.wvp.messages40.UserPasswordUpdateRequest;
import brirorio.wvp.messages40.WvpMessage;

/**
 * Declares no fields; all state it reads or writes lives in AppComm (loginSettings, baseSet,
 * audioSettings) and Defines. Java monitors are reentrant, which is why the synchronized wrappers
 * can call the synchronized Connect from inside their own locked bodies. Only login and Connect
 * construct a WvpChannel, and both hold the instance lock, so on one instance two channels are
 * never being constructed at the same moment.
 */
public class NewCoreConnectionTestUtil {

    /**
     * 用户登录
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param userName       显示名称
     * @param passwordMD5    密码的MD5
     * @param loginSession   客户端会话标识
     * @param loginMode      登录模式
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel login(final String serviceAddress, final int servicePort,
                                         final String loginId, final String userName,
                                         final String passwordMD5, final String loginSession, final int loginMode, final WvpChannel.IChannelEventCallback callback) throws Exception {
        // The base channel is built with the encryption type from AppComm.baseSet and the key from
        // Defines.getDefaultKey, and it keeps that key until the swap at the end of this method.
        // The caller's callback is attached directly, without a wrapper, so the login reply and
        // every later event on this channel go straight to it. Nothing here waits for or checks a
        // reply, and exceptions from building the channel or from send propagate to the caller.
        WvpChannel channel = new WvpChannel("baseChannel", serviceAddress, servicePort,
                AppComm.baseSet.encryptionType, Defines.getDefaultKey(), callback);
        // An empty stored device ID makes login send a device-activation request on this same
        // channel first, so that request always goes out ahead of the login request.
        if ("".equals(AppComm.loginSettings.deviceID)) {
            deviceActive(channel);
        }
        // Apart from the fields set from parameters, the request is filled from
        // AppComm.loginSettings, so those settings must be populated before login is called.
        UserLoginRequest request = new UserLoginRequest();
        request.userID = loginId;
        request.password = passwordMD5;
        request.deviceID = AppComm.loginSettings.deviceID;
        request.appName = AppComm.loginSettings.appName;
        request.deviceName = AppComm.loginSettings.deviceName;
        request.lts = Tools.getSTLString();
        // In SDK mode the reported version is a fixed string instead of loginSettings.appVersion,
        // so changing the configured version has no effect on SDK logins.
        if (AppComm.isModeSDK()) {//SDK mode
            request.appVersion = "21.042701";
        } else {
            request.appVersion = AppComm.loginSettings.appVersion;
        }
        request.deviceModel = AppComm.loginSettings.deviceModel;
        request.hardwareID = AppComm.loginSettings.hardwareID;
        request.deviceType = AppComm.loginSettings.deviceType;
        request.operatingSystem = AppComm.loginSettings.operatingSystem;
        request.encryptionType = AppComm.baseSet.encryptionType;
        // Sent as a constant. It is separate from operatingSystem, which carries the name from
        // loginSettings.
        request.operatingSystemType = 1;
        // appCode depends only on Defines.APP_MODE: exactly 80102 gives 50, and any other mode
        // gives 10.
        if (Defines.APP_MODE == 80102) {
            request.appCode = 50;
        } else {
            request.appCode = 10;
        }
        // loginMode and loginSession come from the caller, not from loginSettings. Connect later
        // reads the session from AppComm.loginSettings.loginSession instead, so the two must agree
        // for later channels.
        request.loginMode = loginMode;
        request.loginSession = loginSession;
        // A fresh random seed is made on every login and sent with the request. The key derived
        // from it through Util.getEncryptKey is written to AppComm.baseSet.encryptKey, the shared
        // value that Connect installs on every operation channel. A second login therefore
        // replaces the key for all channels opened after it.
        request.keySeed = Util.getRandomMD5UUID();
        AppComm.baseSet.encryptKey = Util.getEncryptKey(request.keySeed);
        // The encryption type is set before the send, but the derived key is installed only after
        // the login request has been handed to send. Reordering these lines would change which key
        // state the login request goes out under.
        channel.setEncryptType(AppComm.baseSet.encryptionType);
        channel.send(request.toFullMessageBytes(), true);
        channel.setEncryptKey(AppComm.baseSet.encryptKey);
        return channel;
    }

    /**
     * Opens a named channel and sends the channel-connect request for loginId, using the session
     * in AppComm.loginSettings.loginSession. It reads the session and AppComm.baseSet.encryptKey
     * that login wrote. As in login, the key is installed only after the connect request has been
     * handed to send. The reply arrives later through callback as type 1004, which the wrappers
     * cast to ChannelConnectResponse; Connect itself does not wait for it.
     */
    public synchronized WvpChannel Connect(final String channelName, final String serviceAddress,
                                           final int servicePort, final String loginId, final  WvpChannel.IChannelEventCallback callback) throws
            Exception {
        WvpChannel channel = new WvpChannel(channelName, serviceAddress, servicePort,
                AppComm.baseSet.encryptionType, Defines.getDefaultKey(), callback);

        // deviceType comes from loginSettings, as it does in login, so every channel reports the
        // same device type.
        ChannelConnectRequest request = new ChannelConnectRequest();
        request.userID = loginId;
        request.loginSession = AppComm.loginSettings.loginSession;
        request.deviceType = AppComm.loginSettings.deviceType;
        channel.send(request.toFullMessageBytes(), true);
        channel.setEncryptKey(AppComm.baseSet.encryptKey);
        return channel;
    }

    /**
     * Only sends a disconnect request and leaves the channel open locally, unlike closeChannel.
     * Send failures are thrown to the caller. getMediaStreamStart calls it when a message of type
     * 1062 arrives.
     */
    public void disConnect(WvpChannel channel) throws Exception {
        ChannelDisconnectRequest request = new ChannelDisconnectRequest();
        channel.send(request.toFullMessageBytes(), false);
    }

    /**
     * Sends the disconnect request, then closes the channel locally with reason 1. If send throws,
     * the local close is skipped and the exception is only printed, so callers get no sign of the
     * failure. Several read callbacks call this from inside onReadMessage to end an operation
     * channel once its reply has arrived.
     */
    public void closeChannel(WvpChannel channel) {
        ChannelDisconnectRequest request = new ChannelDisconnectRequest();
        try {
            channel.send(request.toFullMessageBytes(), false);
            channel.closeChannel(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 发起即时会议
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param ownerId        创建者
     * @param meetingType    群聊或电话会议
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel meetingStart(final String serviceAddress, final int servicePort,
                                                final String loginId, final String ownerId, final int meetingType, final WvpChannel.IChannelEventCallback callback) throws Exception {
        // Returns as soon as Connect has sent the connect request; the meeting-start request
        // itself is sent later from onReadMessage. Because the caller's callback receives every
        // event on this channel, it also sees the meeting-start reply, which this wrapper does not
        // inspect.
        WvpChannel channel = Connect("meetingStart", serviceAddress, servicePort, loginId,
                new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        // Every event is forwarded to the caller before this wrapper reacts. The
                        // caller therefore sees the connect reply even when it is refused, and
                        // sees each message before the wrapper may close the channel over it.
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, final WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        // Type 1004 is the connect reply, and only resultCode 1 lets the
                        // meeting-start request go out. Any other result returns without sending
                        // and nothing in this callback closes the channel, so the caller's
                        // callback, which has already seen the reply, must deal with it.
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                // The request is built only now, after the server has accepted the
                                // channel, from the meetingType and ownerId captured from the
                                // call. It is never sent on a refused connection.
                                MeetingStartRequest request = new MeetingStartRequest();
                                request.meetingType = meetingType;
                                request.ownerID = ownerId;
                                // Send failures inside the callback are printed and not passed on
                                // to the caller's callback.
                                try {
                                    channel.send(request.toFullMessageBytes(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Type 1006 ends the channel with a disconnect request and a local
                            // close; all other types are left to the caller's callback.
                            case 1006:
                                closeChannel(channel);
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * Works on a channel the caller already holds instead of opening a new one. The end request is
     * followed at once by closeChannel, without waiting for a reply, so no reply is observed
     * through this path. Any exception is printed and swallowed, and the same channel is returned
     * either way, so the return value says nothing about success.
     */
    public synchronized WvpChannel meetingEnd(WvpChannel channel, String meetingID) {
        try {
            MeetingEndRequest request = new MeetingEndRequest();
            request.meetingID = meetingID;
            channel.send(request.toFullMessageBytes(), false);
            closeChannel(channel);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return channel;
    }

    /***
     * 会议呼叫
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param targetID       受呼叫者ID
     * @param meetingID      会议ID
     * @param inviteType     邀请类型
     * @param targetType     设备类型
     * @param shootingSide   摄像头状态
     * @param meetingType    会议类型
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel meetingInvite(final String serviceAddress,
                                                 final int servicePort, final String loginId, final String targetID, final String meetingID,
                                                 final int inviteType, final int targetType, final int shootingSide, final int meetingType, final WvpChannel.IChannelEventCallback callback) throws Exception {
        // Opens its own channel and sends the invite only after a successful connect reply, as
        // meetingStart does. The invite is handed to send as a request object with false as the
        // second argument, whereas the start and join paths send pre-built bytes with true.
        WvpChannel channel = Connect("meetingInvite", serviceAddress, servicePort, loginId,
                new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                // The source fields come from the logged-in user in
                                // AppComm.loginSettings. Target, meeting, invite type, target
                                // device type, shooting side and meeting type come from the
                                // parameters. No display name is set here, unlike in the overload
                                // that reuses an existing channel.
                                MeetingInviteRequest inviteRequest = new MeetingInviteRequest();
                                inviteRequest.sourceDeviceType = AppComm.loginSettings.deviceType;
                                inviteRequest.sourceUserID = AppComm.loginSettings.userID;
                                inviteRequest.targetUserID = targetID;
                                inviteRequest.meetingID = meetingID;
                                inviteRequest.inviteType = inviteType;
                                inviteRequest.targetDeviceType = targetType;
                                inviteRequest.shootingSide = shootingSide;
                                inviteRequest.meetingType = meetingType;
                                try {
                                    channel.send(inviteRequest, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Type 1076 ends the channel with a disconnect request plus a local
                            // close. Type 1006 only closes locally and does not notify the server.
                            // Other types are left to the caller's callback.
                            case 1076:
                                closeChannel(channel);
                                break;
                            case 1006:
                                channel.closeChannel(1);
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * Sends an invite on an existing channel without any connect exchange, so the channel must
     * already be connected. Unlike the connecting overload, it fills sourceUserDisplayName from
     * loginSettings and leaves meetingType unset. Send failures are printed and swallowed, and the
     * same channel is returned either way.
     */
    public synchronized WvpChannel meetingInvite(WvpChannel channel, String meetingID, int inviteType,
                                                 String targetID, int deviceType, int shootingSide) {
        MeetingInviteRequest inviteRequest = new MeetingInviteRequest();
        inviteRequest.sourceDeviceType = AppComm.loginSettings.deviceType;
        inviteRequest.sourceUserDisplayName = AppComm.loginSettings.userName;
        inviteRequest.sourceUserID = AppComm.loginSettings.userID;
        inviteRequest.targetUserID = targetID;
        inviteRequest.meetingID = meetingID;
        inviteRequest.inviteType = inviteType;
        inviteRequest.targetDeviceType = deviceType;
        inviteRequest.shootingSide = shootingSide;
        try {
            channel.send(inviteRequest, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 入会
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param meetingID      房间号
     * @param previewWidth   屏幕宽度
     * @param previewHeight  屏幕高度
     * @param isUseSubChannel 是否使用子服务端口
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel joinMeeting(final String serviceAddress, final int servicePort,
                                               final String loginId, final String meetingID, final int previewWidth, final int previewHeight, final boolean isUseSubChannel,
                                               final WvpChannel.IChannelEventCallback callback) throws Exception {
        // Opens a channel and sends the join request after a successful connect reply. The audio
        // encoding is read from AppComm.audioSettings and the video encoding from EncoderHelper
        // when the reply arrives, not when joinMeeting is called, so a change between those
        // moments changes what is sent. Nothing here closes the channel; it is returned for the
        // caller to keep using.
        WvpChannel channel = Connect("joinMeeting", serviceAddress, servicePort, loginId,
                new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                MeetingJoinRequest joinRequest = new MeetingJoinRequest();
                                joinRequest.meetingID = meetingID;
                                joinRequest.audioEncodeType = AppComm.audioSettings.audioEncodeType;
                                joinRequest.videoEncodeType = EncoderHelper.getVideoEncodeType();
                                joinRequest.mediaWidth = previewWidth;
                                joinRequest.mediaHeight = previewHeight;
                                // isUseSubChannel only travels to the server as
                                // usedSubServicePort. This method still connects to the
                                // servicePort it was given.
                                joinRequest.usedSubServicePort = isUseSubChannel;
                                try {
                                    channel.send(joinRequest.toFullMessageBytes(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Type 1006 falls through to break, leaving the channel open. Any
                            // other type that is not handled above is printed to standard output
                            // after the caller's callback has seen it.
                            case 1006:
                                break;
                            default:
                                System.out.println(wvpMessage.messageType);
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * 离开会议
     *
     * @param serviceAddress   服务器IP地址
     * @param servicePort      服务器端口
     * @param loginId          用户名
     * @param meetingID        会议ID
     * @param meetingStreamID  会议流ID
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel leaveMeeting(final String serviceAddress,
                                                final int servicePort, final String loginId, final String meetingID, final String meetingStreamID) throws Exception {
        // Takes no callback, so no event on this channel reaches the caller and the caller learns
        // nothing of the reply. After a successful connect reply it sends the leave request for
        // the given meeting and stream, and it closes the channel itself once the matching reply
        // arrives.
        WvpChannel channel = Connect("leaveMeeting", serviceAddress, servicePort, loginId,
                new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {

                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        switch (wvpMessage.messageType) {
                            case 1004:
                                // With no caller callback, a refused connect ends processing
                                // silently and leaves the channel open.
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                MeetingLeaveRequest leaveRequest = new MeetingLeaveRequest();
                                leaveRequest.meetingID = meetingID;
                                leaveRequest.streamID = meetingStreamID;
                                try {
                                    channel.send(leaveRequest.toFullMessageBytes(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Type 1040 is read as MeetingLeaveResponse, and only resultCode 1
                            // triggers the disconnect and close, so a failed leave keeps the
                            // channel open. Type 1006 closes locally without a disconnect request.
                            case 1040:
                                MeetingLeaveResponse leaveResponse = (MeetingLeaveResponse) wvpMessage;
                                if (leaveResponse.resultCode == 1) {
                                    closeChannel(channel);
                                }
                                break;
                            case 1006:
                                channel.closeChannel(1);
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {

                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {

                    }
                });
        return channel;
    }

    /**
     * Sends the leave request on an existing channel. If isCloseChannel is true, the channel is
     * closed right after, without waiting for a reply, so that reply is not observed. With false,
     * the caller keeps the channel. Exceptions are printed and swallowed, and the same channel is
     * returned regardless.
     */
    public synchronized WvpChannel leaveMeeting(WvpChannel channel, String meetingID, String meetingStreamID, boolean isCloseChannel) {
        try {
            MeetingLeaveRequest leaveRequest = new MeetingLeaveRequest();
            leaveRequest.meetingID = meetingID;
            leaveRequest.streamID = meetingStreamID;
            channel.send(leaveRequest.toFullMessageBytes(), true);
            if (isCloseChannel) {
                closeChannel(channel);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return channel;
    }

    /**
     * Opens a fresh channel, unlike meetingEnd, which reuses one and closes at once. It sends the
     * end request after a successful connect reply. It closes only when a reply of type 1074
     * reports resultCode 1, so a failed end leaves the channel open for the caller's callback to
     * deal with.
     */
    public synchronized WvpChannel endMeeting(final String serviceAddress, final int servicePort, final String loginId, final String meetingID, final WvpChannel.IChannelEventCallback callback) throws Exception {
        WvpChannel channel = Connect("endMeeting", serviceAddress, servicePort, loginId,
                new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                MeetingEndRequest endRequest = new MeetingEndRequest();
                                endRequest.meetingID = meetingID;
                                try {
                                    channel.send(endRequest.toFullMessageBytes(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The reply is read as MeetingEndResponse. Type 1006, handled below,
                            // closes locally without notifying the server.
                            case 1074:
                                MeetingEndResponse endResponse = (MeetingEndResponse) wvpMessage;
                                if (endResponse.resultCode == 1) {
                                    closeChannel(channel);
                                }
                                break;
                            case 1006:
                                channel.closeChannel(1);
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * 开启视频播放
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel getMediaStreamStart(final String serviceAddress, final int servicePort,
                                                       final String loginId, final String sourceUserID, final WvpChannel.ChannelEventCallback callback) throws Exception {
        // Asks for the media stream of sourceUserID and identifies this device by the device type
        // in AppComm.loginSettings. The callback parameter here is the ChannelEventCallback class,
        // not the interface that most other wrappers accept.
        WvpChannel channel = Connect("getMediaStreamStart", serviceAddress, servicePort, loginId,
                new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, final WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                GetMediaStreamStartRequest getMediaStreamStartRequest = new GetMediaStreamStartRequest();
                                getMediaStreamStartRequest.deviceType = AppComm.loginSettings.deviceType;
                                getMediaStreamStartRequest.sourceUserID = sourceUserID;
                                try {
                                    channel.send(getMediaStreamStartRequest, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Type 1006 only closes locally. Type 1062 sends a disconnect request
                            // through disConnect but leaves the local channel open, and any error
                            // from it is printed and swallowed.
                            case 1006:
                                channel.closeChannel(1);
                                break;
                            case 1062:
                                try {
                                    disConnect(channel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * Sends the activation request on the given channel, with the app name and version from
     * DeviceUtil. login calls it on the base channel before the login request, re-entering the
     * same instance lock. It does not wait for a reply; any reply arrives through the channel's
     * own callback.
     */
    public synchronized void deviceActive(WvpChannel channel) throws Exception {
        DeviceActiveRequest request = new DeviceActiveRequest();
        request.appVersion = DeviceUtil.getAppVersion();
        request.appName = DeviceUtil.getAppName();
        channel.send(request.toFullMessageBytes(), true);
    }

    /**
     * 路由消息
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param msg            参数
     * @param targetID       目标ID
     * @param senderID       发送方ID
     * @param targetType     目标类型
     * @param messageType    消息类型
     */
    public synchronized void sendRouteMsg(final String serviceAddress, final int servicePort, final String senderID, final String targetID, final String msg
            , final int targetType, final int messageType) {
        // The work runs on a new thread, so this synchronized method holds the instance lock only
        // long enough to start it. The thread then calls the synchronized Connect and so waits for
        // any other call in progress on this instance. There is no return value and no callback,
        // so the caller cannot learn whether the message went out; exceptions from Connect are
        // only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    Connect("sendRoutMsg", serviceAddress, servicePort, senderID, new ChannelEventCallback() {
                        @Override
                        public void onSendMessage(WvpChannel channel, byte[] messageBytes) {

                        }

                        @Override
                        public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
                            // Only types 1004 and 1042 reach the closeChannel(1) after the switch;
                            // every other type returns early and keeps the channel open. For 1004
                            // the route request is sent only when resultCode is 1, yet the channel
                            // is closed right after in both cases, so a refused connect also ends
                            // the channel.
                            switch (wvpMessage.messageType) {
                                case 1042:
                                    break;
                                case 1004:
                                    final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                    if (response.resultCode == 1) {
                                        RouteMessageRequest request = new RouteMessageRequest();
                                        // Each route request gets a new random ID from
                                        // Util.getRandomMD5UUID, so sending the same content twice
                                        // produces two distinct requests.
                                        request.ID = Util.getRandomMD5UUID();
                                        request.content = msg;
                                        request.senderID = senderID;
                                        request.targetID = targetID;
                                        request.targetType = targetType;
                                        request.routeMessageType = messageType;
                                        try {
                                            channel.send(request.toFullMessageBytes(), true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                default:
                                    return;
                            }
                            // This is a local close only, with no disconnect request, done right
                            // after the route request has been handed to send.
                            channel.closeChannel(1);
                        }

                        @Override
                        public void onError(WvpChannel channel, Exception err) {

                        }

                        @Override
                        public void onClosed(WvpChannel channel, int closeReason) {

                        }
                    });
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        }.start();
    }

    /**
     * 路由消息
     *
     * @param channel    通道
     * @param senderID   发送方ID
     * @param targetID   目标ID
     * @param msg        参数
     * @param targetType 目标类型
     * @param messageType     消息类型
     * @param callback   成功回调
     */
    public synchronized void sendRouteMsg(final WvpChannel channel, final String senderID, final String targetID, final String msg, final int targetType, final int messageType, final IChannelEventCallback callback) {
        // Reuses a channel that is already connected. It sends the route request from a new thread
        // named sendRouteMsg and returns at once, with no connect exchange and no wait for a
        // reply. Any reply arrives through the callback the channel was created with, and send
        // failures are printed on the worker thread.
        Thread thread = new Thread("sendRouteMsg") {
            @Override
            public void run() {
                RouteMessageRequest request = new RouteMessageRequest();
                request.ID = Util.getRandomMD5UUID();
                request.content = msg;
                request.senderID = senderID;
                request.targetID = targetID;
                request.targetType = targetType;
                request.routeMessageType = messageType;
                try {
                    channel.send(request.toFullMessageBytes(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Builds the same request fields as the overload above and sends them on the given channel
     * from a new thread per call. Because each call has its own thread, two quick calls may reach
     * the channel in either order.
     */
    public synchronized void sendRouteMsg(String serverAddress, final WvpChannel channel, final String senderID, final String targetID, final String msg, final int targetType, final int messageType, final ChannelEventCallback callback) {
        Thread thread = new Thread("sendRouteMsg") {
            @Override
            public void run() {
                RouteMessageRequest request = new RouteMessageRequest();
                request.ID = Util.getRandomMD5UUID();
                request.content = msg;
                request.senderID = senderID;
                request.targetID = targetID;
                request.targetType = targetType;
                request.routeMessageType = messageType;
                try {
                    channel.send(request.toFullMessageBytes(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 获取群组列表
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel getGroupList(final String serviceAddress, final int servicePort,
                                                final String loginId, final ChannelEventCallback callback) throws Exception {
        // Opens a channel and asks for the groups of loginId after a successful connect reply. It
        // collects nothing itself. The count reply (type 1070, a GetUserGroupListResponse) and the
        // group records that follow reach the caller's callback first; getGroupListData builds its
        // list from them.
        WvpChannel channel = Connect("getGroupList", serviceAddress, servicePort, loginId,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1070:
                                final GetUserGroupListResponse response = (GetUserGroupListResponse) wvpMessage;
                                int count = response.count;
                                break;
                            case 1004:
                                final ChannelConnectResponse response2 = (ChannelConnectResponse) wvpMessage;
                                if (response2.resultCode != 1) {
                                    return;
                                }
                                GetUserGroupListRequest userGroupListRequest = new GetUserGroupListRequest();
                                userGroupListRequest.userID = loginId;

                                try {
                                    channel.send(userGroupListRequest, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * Result sink for the background list helpers. onSuccess receives the assembled list:
     * GroupInfo from getGroupListData and UserInfo from the user-list helpers. onError receives a
     * numeric code and a message; in this class the code is 51003 for group failures and -1 for
     * user-list failures.
     */
    public interface OnRequestCallback<T> {
        void onError(int messageType, String errorMsg);

        void onSuccess(List<T> tResponse);
    }
    /**
     * 获取群组列表
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param callback       成功回调
     */
    public void getGroupListData(final String serviceAddress, final int servicePort, final String loginId, final OnRequestCallback callback) {

        // When the user is offline, this asks AppComm to log in again and returns without calling
        // callback, so that attempt produces no answer. Otherwise a background thread requests the
        // groups through the shared AppComm.newCoreUtil, not this instance, and gathers the
        // records.
        if (!AppComm.isOnline) {
            AppComm.letServiceDoLogin();
            return;
        }
        final List<GroupInfo> groupList = new ArrayList<>();
        // The expected total sits in a one-element array because the anonymous callback can
        // capture only effectively final locals but must update the count when the reply arrives.
        final int[] groupTotal = {0};
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.getGroupList(serviceAddress, servicePort, loginId, new ChannelEventCallback() {
                        @Override
                        public void onReadMessage(final WvpChannel channel, final WvpMessage wvpMessage) {
                            switch (wvpMessage.messageType) {
                                // The count reply resets the list. A count of 0 closes the channel
                                // and reports an empty list at once, because no records will
                                // follow to trigger completion.
                                case 1070:
                                    GetUserGroupListResponse response = (GetUserGroupListResponse) wvpMessage;
                                    groupTotal[0] = response.count;
                                    groupList.clear();
                                    if (groupTotal[0] == 0) {
                                        channel.closeChannel(1);
                                        callback.onSuccess(groupList);
                                    }
                                    break;
                                // Each record of type 16 becomes a GroupInfo until the expected
                                // total is reached, and completion is checked after every record.
                                // With count 3, the third record brings the size to 3, which
                                // closes the channel locally and delivers the list. The count must
                                // arrive before the records: a record seen while the total is
                                // still 0 fails the size check, then 0 == 0 ends the request with
                                // an empty list.
                                case 16:
                                    UserGroupInfoMessage msg = (UserGroupInfoMessage) wvpMessage;
                                    if (groupList.size() < groupTotal[0]) {
                                        GroupInfo groupInfo = new GroupInfo();
                                        groupInfo.setDescription(msg.description);
                                        groupInfo.setId(msg.id);
                                        groupInfo.setName(msg.name);
                                        groupList.add(groupInfo);
                                    }
                                    if (groupList.size() == groupTotal[0]) {
                                        channel.closeChannel(1);
                                        callback.onSuccess(groupList);
                                    }
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while opening the channel arrive here, reported as
                    // 51003. Channel errors after that go to the onError of the
                    // ChannelEventCallback base class, because the anonymous class overrides only
                    // onReadMessage.
                    e.printStackTrace();
                    callback.onError(51003, e.toString());
                }
            }
        };
        // The thread is started without keeping a reference, so this method returns before any
        // network work and the result arrives only through callback.
        thread.start();
    }

    /**
     * 展示朋友列表
     *
     * @param serviceAddress     服务器IP地址
     * @param servicePort        服务器端口
     * @param loginId            用户名
     * @param ownerId            查看者
     * @param widthOffline        是否包含离线人员
     * @param requestType        请求类型
     * @param callback           成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel getUserList(final String serviceAddress, final int servicePort,
                                               final String loginId, final String ownerId, final boolean widthOffline, final int requestType, final ChannelEventCallback callback) throws Exception {
        // Builds a user-list request for ownerId and hands it to the private overload, which sends
        // it once the connect reply succeeds. The count reply (type 1068, GetUserListResponse) and
        // the user records (type 15, UserInfoMessage) go to callback, where the ...Data helpers
        // count and collect them.
        GetUserListRequest userListRequest = new GetUserListRequest();
        userListRequest.ownerID = ownerId;
        userListRequest.requestType = requestType;
        userListRequest.widthOffline = widthOffline;
        return getUserList(serviceAddress, servicePort, loginId, userListRequest, callback);
    }

    /**
     * 展示朋友列表(关键词)
     *
     * @param serviceAddress     服务器IP地址
     * @param servicePort        服务器端口
     * @param loginId            用户名
     * @param widthOffline        是否包含离线人员
     * @param requestType        请求类型
     * @param callback           成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel getUserListByKeyWord(final String serviceAddress, final int servicePort,
                                                        final String loginId, final String keyWord, final boolean widthOffline, final int requestType, final ChannelEventCallback callback) throws Exception {
        // Puts keyWord in searchParam and names loginId itself as owner, marked with ownerIDType
        // 1. The plain getUserList leaves ownerIDType unset.
        GetUserListRequest userListRequest = new GetUserListRequest();
        userListRequest.ownerID = loginId;
        userListRequest.ownerIDType = 1;
        userListRequest.searchParam = keyWord;
        userListRequest.requestType = requestType;
        userListRequest.widthOffline = widthOffline;
        return getUserList(serviceAddress, servicePort, loginId, userListRequest, callback);
    }

    /**
     * 展示朋友列表(收藏)
     *
     * @param serviceAddress     服务器IP地址
     * @param servicePort        服务器端口
     * @param loginId            用户名
     * @param widthOffline        是否包含离线人员
     * @param callback           成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel getUserListByFavorites(final String serviceAddress, final int servicePort,
                                                          final String loginId, final boolean widthOffline, final ChannelEventCallback callback) throws Exception {
        // requestType is fixed at 2 and the owner at loginId with ownerIDType 1, so the caller
        // chooses only whether offline users are included.
        GetUserListRequest userListRequest = new GetUserListRequest();
        userListRequest.ownerID = loginId;
        userListRequest.ownerIDType = 1;
        userListRequest.requestType = 2;
        userListRequest.widthOffline = widthOffline;
        return getUserList(serviceAddress, servicePort, loginId, userListRequest, callback);
    }

    /**
     * Shared connect-then-send path for the three user-list variants. The prebuilt request is
     * captured and sent as it stands on a successful connect reply. Changing that object after
     * this call but before the reply therefore changes what goes out.
     */
    private synchronized WvpChannel getUserList(final String serviceAddress, final int servicePort,
                                                final String loginId, final GetUserListRequest userListRequest, final ChannelEventCallback callback) throws Exception {
        WvpChannel channel = Connect("getUserList", serviceAddress, servicePort, loginId,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                try {
                                    channel.send(userListRequest, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }


    /**
     * 添加朋友列表
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param userID         查看者
     * @param setMode        操作类型
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel addFavoritesUser(final String serviceAddress, final int servicePort,
                                                    final String loginId, final String userID, final int setMode, final IChannelEventCallback callback) throws Exception {
        // After a successful connect reply, sends userID as the favorites ID list together with
        // setMode. It neither reads the reply nor closes the channel; both are left to callback.
        WvpChannel channel = Connect("updateUserPassword", serviceAddress, servicePort, loginId,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                SetFavoritesRequest setFavoritesRequest = new SetFavoritesRequest();
                                setFavoritesRequest.favoritesIDList = userID;
                                setFavoritesRequest.setMode = setMode;
                                try {
                                    channel.send(setFavoritesRequest, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }
    /**
     * 修改用户密码
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param oldPassword    旧密码
     * @param newPassword    新密码
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel updateUserPassword(final String serviceAddress, final int servicePort,
                                                      final String loginId, final String oldPassword, final String newPassword, final IChannelEventCallback callback) throws Exception {
        // Takes the old and new passwords as given and passes each through Util.getMd5 before
        // sending, so a caller that hashed them first would have them hashed twice. login, by
        // contrast, expects an already hashed password. The reply is left to callback and the
        // channel stays open.
        WvpChannel channel = Connect("updateUserPassword", serviceAddress, servicePort, loginId,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                // userID is loginId, the same ID that opened the channel.
                                UserPasswordUpdateRequest userPasswordUpdateRequest = new UserPasswordUpdateRequest();
                                userPasswordUpdateRequest.userID = loginId;
                                userPasswordUpdateRequest.oldPassword = Util.getMd5(oldPassword);
                                userPasswordUpdateRequest.newPassword = Util.getMd5(newPassword);
                                try {
                                    channel.send(userPasswordUpdateRequest, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * 获得会议信息
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param meetingID      会议ID
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel getMeetingInfo(final String serviceAddress, final int servicePort,
                                                  final String loginId, final String meetingID, final IChannelEventCallback callback) throws Exception {
        // Asks for one meeting's details after a successful connect. The reply goes to callback,
        // and nothing here parses it or closes the channel.
        WvpChannel channel = Connect("getMeetingInfo", serviceAddress, servicePort, loginId,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                GetMeetingInfoRequest request = new GetMeetingInfoRequest();
                                request.meetingID = meetingID;
                                try {
                                    channel.send(request, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * 文件上传
     *
     * @param serviceAddress         服务器IP地址
     * @param servicePort            服务器端口
     * @param ownerID
     * @param storageCategory
     * @param extensionName
     * @param fileSize
     * @param callback               成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel fileUpload(final String serviceAddress, final int servicePort, final String ownerID
            , final int storageCategory, final String extensionName, final long fileSize, final ChannelEventCallback callback) throws Exception {
        // Connects as the logged-in user from AppComm.loginSettings instead of a parameter.
        // ownerID only goes into the upload request, together with storageCategory, extensionName
        // and fileSize. No file content is sent by this method; the reply and anything after it go
        // to callback.
        WvpChannel channel = Connect("fileUpload", serviceAddress, servicePort, AppComm.loginSettings.userID,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                FileUploadRequest request = new FileUploadRequest();
                                request.ownerID = ownerID;
                                request.storageCategory = storageCategory;
                                request.extensionName = extensionName;
                                request.fileSize = fileSize;
                                try {
                                    channel.send(request, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * 文件下载
     *
     * @param serviceAddress     服务器IP地址
     * @param servicePort        服务器端口
     * @param loginId            用户名
     * @param fileID
     * @param callback           成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel fileDownload(final String serviceAddress, final int servicePort,
                                                final String loginId, final String fileID, final ChannelEventCallback callback) throws Exception {
        // Requests fileID with contentType 0 after a successful connect. The reply and anything
        // that follows reach callback, and the channel is left open.
        WvpChannel channel = Connect("fileDownload", serviceAddress, servicePort, loginId,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                FileDownloadRequest request = new FileDownloadRequest();
                                request.contentType = 0;
                                request.fileID = fileID;
                                try {
                                    channel.send(request, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * 路由消息下载
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel streamDownload(final String serviceAddress, final int servicePort,
                                                  final String loginId, final String routeID, final IChannelEventCallback callback) throws Exception {
        // Requests the stream stored under routeID after a successful connect. Every reply goes to
        // callback and the channel is left open.
        WvpChannel channel = Connect("streamDownload", serviceAddress, servicePort, loginId,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);

                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                StreamDownloadRequest request = new StreamDownloadRequest();
                                request.routingID = routeID;
                                try {
                                    channel.send(request, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * A named background thread requests the user list through the shared AppComm.newCoreUtil. It
     * uses the address, port and user ID from AppComm.loginSettings and passes groupID as owner,
     * then collects the streamed records. callback may be null here, and every call on it is
     * guarded.
     */
    public void getOnlineUserListData(final String serviceAddress, final int servicePort, final String loginId, final String groupID,
                                      final boolean widthOffline, final int requestType, final OnRequestCallback callback){
        final List<UserInfo> tempOnlineUsers = new ArrayList<UserInfo>();
        final int[] onlineUserCount = {0};
        // The null check runs before any thread starts, so a null groupID produces neither
        // onSuccess nor onError.
        if (groupID == null) {
            return;
        }
        Thread thread = new Thread("GetOnlineUserListData") {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.getUserList(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                            groupID, true, 1, new ChannelEventCallback() {
                                @Override
                                public void onReadMessage(WvpChannel channel, final WvpMessage wvpMessage) {
                                    switch (wvpMessage.messageType) {
                                        // The count reply clears the list and sets the expected
                                        // total. A total of 0 closes the channel and reports an
                                        // empty list straight away.
                                        case 1068:
                                            tempOnlineUsers.clear();
                                            GetUserListResponse userListResponse = (GetUserListResponse) wvpMessage;
                                            onlineUserCount[0] = userListResponse.count;
                                            if (onlineUserCount[0] == 0) {
                                                channel.closeChannel(1);
                                                if (callback!=null) {
                                                    callback.onSuccess(tempOnlineUsers);
                                                }
                                            }
                                            break;
                                        case 15:
                                            UserInfoMessage msg = (UserInfoMessage) wvpMessage;
                                            // The size guard stops adding once the expected total
                                            // is reached, so records beyond the count are not
                                            // added.
                                            if (tempOnlineUsers.size() < onlineUserCount[0]) {
                                                UserInfo userInfo = new UserInfo();
                                                userInfo.setDisplayName(msg.displayName);
                                                userInfo.setDescription(msg.description);
                                                userInfo.setId(msg.ID);
                                                userInfo.setOnlineDeviceTypes(msg.onlineDeviceTypes);
                                                userInfo.setOnline(msg.isOnline);
                                                userInfo.setLoginName(msg.loginName);
                                                // The logged-in user is left out by lowering the
                                                // expected total instead of being added. With count
                                                // 4 and one record for the current user, the total
                                                // drops to 3 and the list completes after the other
                                                // three records.
                                                if (userInfo.getId().equals(AppComm.loginSettings.userID)) {
                                                    onlineUserCount[0]--;
                                                } else {
                                                    tempOnlineUsers.add(userInfo);
                                                }

                                            }
                                            // This check runs after every record, including the
                                            // skipped own record. If the current user's record
                                            // comes last, the lowered total already equals the
                                            // list size at that moment, and completion still
                                            // fires.
                                            if (tempOnlineUsers.size() == onlineUserCount[0]) {
                                                channel.closeChannel(1);
                                                if (callback!=null) {
                                                    callback.onSuccess(tempOnlineUsers);
                                                }
                                            }
                                            break;
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Only exceptions thrown while opening the channel arrive here; they are
                    // reported as -1 when a callback is present.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(-1, e.toString());
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Keyword search for users, with the same counting scheme as getOnlineUserListData. Unlike
     * getGroupListData, the offline branch calls onError(-1, "user offline") on the caller's own
     * thread after asking AppComm to log in again. callback is called without a null check, so it
     * must be supplied.
     */
    public void getRelativeUserListData(String keyWord, final OnRequestCallback callback){
        final int[] userCount = {0};
        final List<UserInfo> userList = new ArrayList<UserInfo>();
        userList.clear();
        if (!AppComm.isOnline) {
            AppComm.letServiceDoLogin();
            callback.onError(-1, "user offline");
            return;
        }
        Thread thread = new Thread() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    // Address, port and user come from the login settings, so only the keyword
                    // varies between calls. Offline users are included and requestType is 1.
                    AppComm.newCoreUtil.getUserListByKeyWord(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, keyWord,
                            true, 1, new ChannelEventCallback() {
                                @Override
                                public void onReadMessage(WvpChannel channel, final WvpMessage wvpMessage) {
                                    switch (wvpMessage.messageType) {

                                        case 1068:

                                            GetUserListResponse userListResponse = (GetUserListResponse) wvpMessage;
                                            // A count reply resets the total and clears any
                                            // records gathered so far, so a repeated count reply
                                            // restarts collection. A total of 0 is reported
                                            // through onError with "no user" instead of an empty
                                            // success.
                                            userCount[0] = userListResponse.count;
                                            userList.clear();
                                            if(userCount[0] == 0 ){
                                                callback.onError(-1, "no user");
                                            }

                                            break;
                                        case 15:
                                            UserInfoMessage msg = (UserInfoMessage) wvpMessage;
                                            if (userList.size() < userCount[0]) {
                                                UserInfo userInfo = new UserInfo();
                                                userInfo.setDisplayName(msg.displayName);
                                                userInfo.setDescription(msg.description);
                                                userInfo.setId(msg.ID);
                                                userInfo.setOnlineDeviceTypes(msg.onlineDeviceTypes);
                                                userInfo.setOnline(msg.isOnline);
                                                userInfo.setLoginName(msg.loginName);
                                                // As in the online list, the current user's own
                                                // record lowers the expected count instead of being
                                                // added, so it never appears in the results.
                                                if (userInfo.getId().equals(AppComm.loginSettings.userID)) {
                                                    userCount[0]--;
                                                } else {
                                                    userList.add(userInfo);
                                                }

                                            }
                                            // Completion closes the channel locally and delivers
                                            // the list. With count 2 and records X and the current
                                            // user, X makes the size 1 against a total of 2; the
                                            // own record then lowers the total to 1 and this check
                                            // completes.
                                            if (userList.size() == userCount[0]) {
                                                channel.closeChannel(1);
                                                callback.onSuccess(userList);
                                            }
                                            break;
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(-1, e.toString());
                }
            }
        };
        thread.start();
    }

    /**
     * 网络测试开始
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel networkTestBeginRequest(final String serviceAddress, final int servicePort,
                                                  final String loginId, final IChannelEventCallback callback) throws Exception {
        // Starts a network test after a successful connect, with networkProtocol fixed at 2. The
        // reply goes to callback, and the test is ended later by networkTestEndRequest with a
        // testID the caller supplies.
        WvpChannel channel = Connect("networkTestBeginRequest", serviceAddress, servicePort, loginId,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                NetworkTestBeginRequest request = new NetworkTestBeginRequest();
                                request.networkProtocol = 2;
                                try {
                                    channel.send(request, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }


    /**
     * 网络测试结束
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param loginId        用户名
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel networkTestEndRequest(final String serviceAddress, final int servicePort,
                                                           final String loginId, final String testID, final IChannelEventCallback callback) throws Exception {
        // Ends the test named by testID on a separate channel opened just for this. It does not
        // reuse the channel from networkTestBeginRequest, and it sends the end request only after
        // a successful connect reply.
        WvpChannel channel = Connect("networkTestBeginRequest", serviceAddress, servicePort, loginId,
                new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                NetworkTestEndRequest request = new NetworkTestEndRequest();
                                request.testID = testID;
                                try {
                                    channel.send(request, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }

    /**
     * 创建数据通道
     *
     * @param serviceAddress 服务器IP地址
     * @param servicePort    服务器端口
     * @param callback       成功回调
     * @return WvpChannel
     * @throws Exception 异常
     */
    public synchronized WvpChannel createDataChannel(final String serviceAddress, final int servicePort, final ChannelEventCallback callback) throws Exception {
        // Connects as the logged-in user and sends nothing further. The 1004 check only stops
        // processing on a refused connect, so a successful one leaves the channel ready for the
        // caller, who learns the outcome through callback.
        WvpChannel channel = Connect("dataChannel", serviceAddress, servicePort,
                AppComm.loginSettings.userID, new ChannelEventCallback() {
                    @Override
                    public void onSendMessage(WvpChannel channel, byte[] messageBytes) {
                        callback.onSendMessage(channel, messageBytes);
                    }

                    @Override
                    public void onReadMessage(final WvpChannel channel, WvpMessage wvpMessage) {
                        callback.onReadMessage(channel, wvpMessage);
                        switch (wvpMessage.messageType) {
                            case 1004:
                                final ChannelConnectResponse response = (ChannelConnectResponse) wvpMessage;
                                if (response.resultCode != 1) {
                                    return;
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(WvpChannel channel, Exception err) {
                        callback.onError(channel, err);
                    }

                    @Override
                    public void onClosed(WvpChannel channel, int closeReason) {
                        callback.onClosed(channel, closeReason);
                    }
                });
        return channel;
    }
}
