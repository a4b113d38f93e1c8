package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.brirorio.helpermaxsdk.R;
import java.util.List;
import java.util.Map;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.activity.uicontrol.MeetingActivityHelper;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.externalcameraar.ArUtil;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.camera.SensorControler;
import brirorio.helpermax.video.ui.BrirorioRect;
import brirorio.helpermax.widget.HorizontalListView;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.wvp.messages40.ChannelDisconnectRequest;
import brirorio.wvp.messages40.FileUploadResponse;
import brirorio.wvp.messages40.StreamBlock;
import brirorio.wvp.messages40.WvpMessage;

@TranslucentImgBar
@BindEventBus
public class MeetingActivityPro extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, WvpChannel.IChannelEventCallback, View.OnTouchListener,
        IMeetingTimeoutView {

    private final static String TAG = MeetingActivityPro.class.getSimpleName();

    private int originalWidth;
    private int originalHeight;
    private RelativeLayout parentLayout;
    LinearLayout imgLayout;
    private GLSurfaceView glSurfaceView;
    private SurfaceView usbSurfaceView;
    private int curPicWidth;
    private int curPicHeight;
    private HorizontalListView meetingUserLv;
    private LinearLayout bottomPartLayout;
    private LinearLayout decodeBottomPartLayout;
    private MeetingUserListAdapter meetingUserListAdapter;
    private boolean isZoomingWindow;
    private int decodeVideoHeight;
    private int decodeVideoWidth;
    MyDecodeVideoView decodeVideoView;
    MyDecodeVideoView myDeskVideoView;
    private RelativeLayout msgCoverLayout;
    private int previewWidth;
    private int previewHeight;
    private MediaWorker mediaWorker;
    private BrirorioRect brirorioRect;
    private byte[] tempYUVdata;

    private ImageView statusBarControlBtn;
    private ImageView markImg;
    private boolean isMarkMode;
    private boolean isShootingMode;
    private boolean isRightControlPartVisable;
    private MyCameraManager myCameraManager;

    private SensorControler sensorControler;
    private Map<String, Boolean> controlPermitIdsMap;
    private Map<String, Boolean> takePicPermitIdsMap;

    @SuppressLint("HandlerLeak")
    private Handler handler;

    private Camera.AutoFocusCallback focus;

    /**
     * Runs a remote command of the form "displayName|userID:content:type", asking the user
     * for permission first when the current settings require it.
     */
    private void excuteCommand(String cmdStr, boolean powerPremit) {
        String[] cmdArray = cmdStr.split(":");
        int type = Integer.parseInt(cmdArray[2]);
        String content = cmdArray[1];
        String senderName = cmdArray[0];
        String[] senderInfo = senderName.split("\\|");
        String senderDisplayName = senderInfo[0];
        String senderUserName = senderInfo[1];
        switch (type) {
            case 104:
            case 105:
            case 107:
            case 108:
            case 109:
            case 112:
                if (AppComm.videoSetting.remoteControlMode == 0) {
                    excuteRemoteControl(type, content, senderName);
                } else if (AppComm.videoSetting.remoteControlMode == 2) {
                    if ((controlPermitIdsMap.containsKey(senderUserName) &&
                            controlPermitIdsMap.get(senderUserName)) || powerPremit) {
                        excuteRemoteControl(type, content, senderName);
                    } else if (controlPermitIdsMap.containsKey(senderUserName)
                            && controlPermitIdsMap.get(senderUserName) == false) {
                        // sender was denied before: ignore the command
                    } else {
                        showAlertDialog(40169, cmdStr);
                    }
                }
                break;
            case 110:
                if (AppComm.videoSetting.remoteTakePicMode == 0) {
                    excuteRemoteControl(type, content, senderName);
                } else if (AppComm.videoSetting.remoteTakePicMode == 2) {
                    if ((takePicPermitIdsMap.containsKey(senderUserName) && takePicPermitIdsMap.get(senderUserName) == true) || powerPremit) {
                        excuteRemoteControl(type, content, senderName);
                    } else if (takePicPermitIdsMap.containsKey(senderUserName) && takePicPermitIdsMap.get(senderUserName) == false) {
                        // sender was denied before: ignore the command
                    } else {
                        if (content != null && !"".equals(content)) {
                            if (!DeviceModelUtil.isModelTopVision()) {
                                parserPictureCmd(content);
                            }
                        }
                        takePicPause();
                        showAlertDialog(40170, cmdStr);
                    }
                }
                break;
            default:
                excuteRemoteControl(type, content, senderName);
                break;
        }
    }

    private void updateDisplayRect(String cmdStr) {
        AppComm.wakeUp();
        String[] cmdStrArray = cmdStr.split("\\|");
        String contentStr = cmdStrArray[2];
        String[] positionArray = contentStr.split(",");
        float curPercentX = Float.parseFloat(positionArray[0]);
        float curPercentY = Float.parseFloat(positionArray[1]);
        int mmCameraX = 0;
        int mmCameraY = 0;
        if (previewWidth * 1.0f / previewHeight < AppComm.baseSet.screenWidth * 1.0f / AppComm.baseSet.screenHeight) {
            mmCameraX = (int) (previewWidth * 1.0f / previewHeight * curPercentX * AppComm.baseSet.screenHeight);
            mmCameraY = (int) (AppComm.baseSet.screenHeight * curPercentY);
        } else {
            mmCameraX = (int) (AppComm.baseSet.screenWidth * curPercentX);
            mmCameraY = (int) (previewHeight * 1.0f / previewWidth * curPercentY * AppComm.baseSet.screenWidth);
        }
        myCameraManager.startCameraFocus(focus, mmCameraX, mmCameraY, false);
        if (AppComm.videoSetting.isArModeOn) {
            curPercentX = 1 - curPercentX;
            if (AppComm.baseSet.nowUsingCameraId == 1) {
                curPercentY = 1 - curPercentY;
            }
            ArUtil.getInstance().addTracker(curPercentX, curPercentY, myCameraManager.getmCameraParameters().size().data[0], myCameraManager.getmCameraParameters().size().data[1], tempYUVdata);
        } else {
            if (AppComm.baseSet.nowUsingCameraId == 1) {
                curPercentX = 1 - curPercentX;
            }
            brirorioRect.setVisibility(View.VISIBLE, 5000);
            brirorioRect.bringToFront();
            brirorioRect.notifyDisplayBitmapChange(curPercentX, curPercentY, 0, 0);
        }
    }

    private void updateDrawDisplayRect(String cmdStr) {
        String[] cmdStrArray = cmdStr.split("\\|");
        String contentStr = cmdStrArray[2];
        String[] positionArray = contentStr.split(",");
        float curPercentX = Float.parseFloat(positionArray[0]);
        float curPercentY = Float.parseFloat(positionArray[1]);
        brirorioRect.setVisibility(View.VISIBLE, 2000);
        brirorioRect.notifyDisplayBitmapChange(curPercentX, curPercentY, 0, 0);
    }

    private void takePicSendAfterFocus(String cmdStrToSend) {

        sensorControler.lockFocus();
        takePicSend(cmdStrToSend);
    }

    private void takePicEditAfterFocus() {
        sensorControler.lockFocus();
        takePicEdit();
    }

    private void sendPic(String fileFullName, boolean showKankanItem) {
        if (fileFullName == null) {
            ToastUtil.showSimpleToast(MeetingActivityPro.this, "照片缓存失败，请检查权限", true);
        } else {
            byte[] bytes = FileUtil.getBytesFromFile(fileFullName);
            sendData(bytes, ".jpeg", bytes.length);
            if (AppComm.loginSettings.deviceModelType == 0 && showKankanItem) {
                setSystemMsg("IMG:" + AppComm.loginSettings.displayName + ":" + fileFullName + ":" + curPicWidth + ":" + curPicHeight);
            }
        }
    }

    String meetingID;

    private void sendPic(String fileFullName) {
        sendPic(fileFullName, true);
    }

    String fileID;

    private void sendData(final byte[] data, final String fileType, final long fileSize) {
        Thread t1 = new Thread("SendData") {
            @Override
            public void run() {
                super.run();
                try {
                    AppComm.newCoreUtil.fileUpload(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.dataServicePort, meetingID, 1, fileType, fileSize, new WvpChannel.ChannelEventCallback() {
                        public void onSendMessage(WvpChannel channel, byte[] buff) {
                        }

                        public void onError(WvpChannel channel, Exception err) {
                        }

                        public void onClosed(WvpChannel channel, int reason) {
                        }

                        public void onReadMessage(WvpChannel channel, WvpMessage message) {
                            int messageType = message.messageType;
                            switch (messageType) {
                                case 1084:
                                    FileUploadResponse response = (FileUploadResponse) message;
                                    fileID = response.fileID;
                                    int maxBufferSize = response.maxStreamBlockSize;
                                    try {
                                        StreamBlock block = new StreamBlock();
                                        byte[] send = block.toFullBuffer(data, data.length);
                                        if (send.length > maxBufferSize && AppComm.baseSet.encryptionType == 0) {
                                            // split into packages no larger than the server's block size
                                            int totleLen = send.length;

                                            int packageNum = totleLen / maxBufferSize + 1;
                                            for (int i = 0; i < packageNum; i++) {
                                                byte[] sendPackage = new byte[maxBufferSize];
                                                if (i == packageNum - 1) {
                                                    sendPackage = new byte[send.length - (packageNum - 1) * maxBufferSize];
                                                    System.arraycopy(send, i * maxBufferSize, sendPackage, 0, sendPackage.length);
                                                } else {
                                                    System.arraycopy(send, i * maxBufferSize, sendPackage, 0, maxBufferSize);
                                                }
                                                channel.send(sendPackage, false);
                                            }
                                        } else {

                                            channel.send(send, false);
                                        }
                                        ChannelDisconnectRequest request = new ChannelDisconnectRequest();
                                        channel.send(request.toFullMessageBytes(), false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1006:
                                    channel.closeChannel(1);
                                    Message m = new Message();
                                    m.what = 103;
                                    m.obj = fileID + "," + fileType;
                                    handler.sendMessage(m);
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t1.start();
        ToastUtil.showSimpleToast(MeetingActivityPro.this, MeetingActivityPro.this.getResources().getString(R.string.take_pic_finish_notify), true);
    }

    private void setUpDisplayViewData() {
        mediaWorker.setVideoDecodeView(null, decodeVideoView);
    }

    private void getRelativeLocation(float x, float y) {
        if (decodeVideoWidth != 0) {
            float r1 = x * (1.0f / ((decodeVideoWidth * AppComm.baseSet.screenHeight) / decodeVideoHeight));
            float r2 = decodeVideoHeight * y / AppComm.baseSet.screenHeight / decodeVideoHeight;
            String deskCameraPos = "0|0|" + r1 + "," + r2;
            sendControlMsg(400, deskCameraPos);
            updateDrawDisplayRect(deskCameraPos);
        }
    }

    private void getMeetingInfo(final String roomid) {
        Thread t = new Thread("GetMeetingInfo") {
            @Override
            public void run() {
                super.run();
                try {
                    AppComm.newCoreUtil.getMeetingInfo(AppComm.loginSettings.serviceAddress,
                            AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, roomid, MeetingActivityPro.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    private String curAnchorName;
    private String curAnchorID;

    private void updateRoomUserList(String roomUserInfoList) {
        if (DeviceModelUtil.isModelDefault()) {
            if (isRightControlPartVisable) {
                meetingUserLv.setVisibility(View.VISIBLE);
            }
        }
        if (roomUserInfoList != null && !"".equals(roomUserInfoList)) {
            List<UserInfo> userList = MeetingActivityHelper.changeStringToList(roomUserInfoList, curAnchorID);
            curAnchorName = MeetingActivityHelper.getAnchorNameById(curAnchorID, userList);
            meetingUserListAdapter.setData(userList);
        }
    }

    private void unpdateViewType() {
        bottomPartLayout.setVisibility(View.GONE);
        decodeBottomPartLayout.setVisibility(View.GONE);
        if (AppComm.loginSettings.deviceModelType != 0) {
            if (!DeviceModelUtil.isMODEL_JIMO()) {
                markImg.setVisibility(View.INVISIBLE);
                statusBarControlBtn.setVisibility(View.GONE);
            }
        } else {
            if (isShootingMode) {
                if (!DeviceModelUtil.isMODEL_JIMO()) {
                    markImg.setVisibility(View.INVISIBLE);
                }
            } else {
                markImg.setVisibility(View.VISIBLE);
            }
        }
    }

    int lastX;
    int lastY;
    int downX;
    int downY;
    int moveX;

    public boolean onTouch(View v, MotionEvent event) {
        if (v == parentLayout) {
            if (imgLayout.getVisibility() == View.VISIBLE || (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        return super.onTouchEvent(event);
                    case MotionEvent.ACTION_MOVE:
                        // drag the small window, keeping it inside the screen
                        final int x = (int) event.getRawX();
                        final int y = (int) event.getRawY();
                        int dx = x - lastX;
                        int dy = y - lastY;
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (r > AppComm.baseSet.screenWidth) {
                            r = AppComm.baseSet.screenWidth;
                            l = r - v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (b > AppComm.baseSet.screenHeight) {
                            b = AppComm.baseSet.screenHeight;
                            t = b - v.getHeight();
                        }
                        v.layout(l, t, r, b);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        return super.onTouchEvent(event);
                    case MotionEvent.ACTION_UP:
                        int upX = (int) event.getRawX();
                        int upY = (int) event.getRawY();
                        int xsm = (upX - downX);
                        int ysm = (upY - downY);
                        return super.onTouchEvent(event);
                }
            }
        }
        if (v == parentLayout) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isMarkMode) {
                    getRelativeLocation(event.getX(), event.getY());
                } else if (isShootingMode && !DeviceModelUtil.isModelGlxss()) {
                    if (bottomPartLayout.getVisibility() != View.VISIBLE) {
                        myCameraManager.startCameraFocus(focus, event.getX(), event.getY(), false);
                        isRightControlPartVisable = !isRightControlPartVisable;
                        toggleControlPartVisilablity();
                        brirorioRect.setVisibility(View.VISIBLE, 5000);
                        brirorioRect.bringToFront();
                        brirorioRect.notifyDrawFocusRectChange(event.getX(), event.getY());
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!DeviceModelUtil.isMODEL_JIMO()) {
            if (DeviceModelUtil.isModelGlxss()) {
                if (imgLayout.getVisibility() != View.VISIBLE) {
                    // horizontal swipe zooms, a tap focuses
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) ev.getX();
                            return true;
                        case MotionEvent.ACTION_UP:
                            if (moveX > 100) {
                                myCameraManager.zoomOut(handler);
                            } else if (moveX < -100) {
                                myCameraManager.zoomIn(handler);
                            } else {
                                myCameraManager.startCameraFocus(focus, 0, 0, false);
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            int moveNewX = (int) (ev.getX() - downX);
                            moveX = moveNewX;
                            return true;
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private void surfaceViewZoomOut(int gravity) {
        isZoomingWindow = true;
        parentLayout.setTag(true);
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) parentLayout.getLayoutParams();
        int curParentW = parentLayout.getWidth();
        int curParentH = parentLayout.getHeight();
        if (curParentW > dip2px(this, 160) && curParentH > dip2px(this, 160 * previewHeight / previewWidth)) {
            originalWidth = curParentW;
            originalHeight = curParentH;
            if (DeviceModelUtil.isModelGlxss()) {
                params.width = dip2px(this, 4);
                params.height = dip2px(this, 4);
                params.setMargins(0, 0, 0, 0);
                params.gravity = Gravity.RIGHT;
                parentLayout.setLayoutParams(params);
                LogUtil.e(TAG, "parentlayout set2" + params.width + "," + params.height);
                parentLayout.setPadding(1, 1, 1, 1);
                parentLayout.setBackgroundResource(R.drawable.border_bg);
            } else {
                params.width = dip2px(this, 130);
                params.height = dip2px(this, 130 * previewHeight / previewWidth);
                if (!DeviceModelUtil.isModelSFG_400() && !DeviceModelUtil.isMODEL_JIMO()) {
                    if (gravity == Gravity.RIGHT) {
                        params.setMargins(0, dip2px(this, 20), dip2px(this, 20), 0);

                    } else {
                        params.setMargins(dip2px(this, 20), dip2px(this, 20), 0, 0);
                    }
                } else {
                    params.setMargins(0, dip2px(this, 46), 0, 0);
                    params.width = dip2px(this, 120);
                    params.height = dip2px(this, 120 * previewHeight / previewWidth);
                }

                msgCoverLayout.setVisibility(View.GONE);
                params.gravity = gravity;
                parentLayout.setLayoutParams(params);
                LogUtil.e(TAG, "parentlayout set3" + params.width + "," + params.height);
                parentLayout.setBackgroundResource(R.drawable.border_bg);
                parentLayout.setPadding(1, 1, 1, 1);
                parentLayout.requestFocus();
                if ((glSurfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    glSurfaceView.setZOrderMediaOverlay(true);
                }
                if ((usbSurfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    if (AppComm.baseSet.nowUsingCameraId == 2) {
                        usbSurfaceView.setZOrderMediaOverlay(true);
                    }
                }
                if ((decodeVideoView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    decodeVideoView.setZOrderMediaOverlay(true);
                }
            }
        }
    }

    private void surfaceViewZoomIn(boolean isHost) {
        if (isHost && parentLayout.getTag() != null) {
            isZoomingWindow = true;
            parentLayout.setTag(null);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
            params.width = originalWidth;
            params.height = originalHeight;
            params.setMargins(0, 0, 0, 0);
            if (isShootingMode) {
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            } else {
                params.gravity = Gravity.CENTER;
            }
            if (DeviceModelUtil.isModelBrirorioPDA()) {
                params.gravity = Gravity.CENTER;
            }
            parentLayout.setLayoutParams(params);
            LogUtil.e(TAG, "parentlayout set4" + params.width + "," + params.height);
            parentLayout.setBackgroundResource(R.drawable.no_border_bg);
            if ((glSurfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                glSurfaceView.setZOrderMediaOverlay(false);
            }
            if ((decodeVideoView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                decodeVideoView.setZOrderMediaOverlay(false);
            }
            if ((usbSurfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                usbSurfaceView.setZOrderMediaOverlay(false);
            }
            msgCoverLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideGlSurface() {
        isZoomingWindow = true;
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        params.width = dip2px(this, 4);
        params.height = dip2px(this, 4);
        params.setMargins(0, 0, 0, 0);
        glSurfaceView.setLayoutParams(params);
    }

    private void showGlSurface() {
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.setMargins(0, 0, 0, 0);
        glSurfaceView.setLayoutParams(params);
        parentLayout.bringChildToFront(glSurfaceView);
        parentLayout.updateViewLayout(glSurfaceView, glSurfaceView.getLayoutParams());
    }
}
