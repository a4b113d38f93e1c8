/*
 * Runs a full-screen voice assistant overlay that greets the user by speech, listens for one
 * spoken command, and turns it into an action: a contact lookup followed by a call, an activity
 * launch, or an EventBus message for another screen. Control loops through FlyTecManager. show()
 * pauses wake-word detection and speaks, mTtsListener starts listening when the speech completes,
 * and mRecognizerListener passes reliable results to handleRecoginzeResult or else listens again.
 * Lookup callbacks and delayed steps go through mHandler, which shares userList and selectPosition
 * with the list adapter. dismiss() cancels pending handler work, resets that shared state and
 * turns wake-word detection back on.
 */
package brirorio.iflytech.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import brirorio.AppComm;
import brirorio.helpermax.activity.CallWakeUpActivity;
import brirorio.helpermax.activity.MainActivity;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.activity.SettingActivity;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EBMsgVoiceCommand;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.eventbus.entity.VoiceCommandEvent;
import brirorio.helpermax.glass.activity.GlassMainActivity;
import brirorio.helpermax.glass.barcode.ScanBarcodeActivity;
import brirorio.helpermax.glass.demo.DeviceInstructionActivity;
import brirorio.helpermax.glass.demo.GifFileActivity;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.iflytech.FlyTecManager;
import brirorio.iflytech.entity.RecognizeResult;
import brirorio.iflytech.util.JsonParser;

public class VoiceRecognizeDialog extends Dialog
{
    //常量定义
    //更新用户列表成功
    private final int GET_USERLIST_SUCCESS = 100;
    //更新用户列表失败
    private final int GET_USERLIST_FAILED = 101;
    //开始拨打电话
    private final int START_CALL = 102;
    //发送事件通知
    private final int SEND_EVENT_BUS_MSG = 103 ;
    //Debug TAG
    private final String TAG = "VoiceRecognizeDialog";
    //变量
    private Context mContext;
    /**
     * Created in onCreate and attached in initView. It reads userList and selectPosition directly,
     * so a change to either is only drawn after notifyDataSetChanged.
     */
    private UserListAdapter userListAdapter;
    /**
     * Holds the contacts from the last lookup. It is filled only in the GET_USERLIST_SUCCESS
     * branch and emptied by dismiss(). Its order is the order counted aloud and numbered in the
     * list, so ordinal commands index straight into it.
     */
    private List<UserInfo> userList = new ArrayList<>();

    /**
     * Index into userList of the contact to call, where -1 means none is chosen. A one-contact
     * lookup sets it to 0 and the ordinal commands set it to 0 through 9. START_CALL checks it
     * against userList's size before calling.
     */
    private int selectPosition = -1;
    //手机是否具有TTS功能
    private boolean hasCapibilityOfTTS = true;
    //是否持续识别语音指令
    private boolean isContinuousListen = true;

    //UI定义
    private ListView userListView;
    //推荐的指令
    private TextView recommendCommandTv;
    //语音助手说话的内容
    private TextView speakContentTv;
    //当前监听的结果
    private TextView listenResultTv;
    //等待图片
    private ImageView waitingIv;
    //图片旋转的动画
    private ObjectAnimator rotationAnimator;
    //执行语音自动收集和查询人员列表的Handler
    private Handler mHandler = new Handler() {

        // Runs on the looper the handler was created on. The lookup callbacks reach the list and
        // the text views only through these messages, and delayed launch and call steps are posted
        // here, so dismiss() can cancel them all at once.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                //更新用户列表成功，根据用户列表状态进行声音播放
                case GET_USERLIST_SUCCESS:

                    //更新用户列表
                    recommendCommandTv.setVisibility(View.GONE);
                    userList.clear();
                    // msg.obj is the list passed to the lookup's onSuccess. Its contents are
                    // copied into userList, so the adapter keeps reading the same list object.
                    userList.addAll((List<UserInfo>) msg.obj);
                    userListAdapter.notifyDataSetChanged();
                    recommendCommandTv.setVisibility(View.GONE);

                    String speakContent = "";
                    // Two or more matches make the user choose by ordinal. Otherwise position 0 is
                    // preselected, so "确认" calls it. An empty result is sent as GET_USERLIST_FAILED.
                    if (userList.size() > 1){
                        // For example, three matches speak "为你找到3个联系人，您要呼叫第几个？", and the list
                        // shows rows numbered 1 to 3.
                        speakContent = "为你找到"+userList.size()+"个联系人，您要呼叫第几个？";
                    }else {
                        selectPosition = 0 ;
                        speakContent = "为你找到一个联系人，确认呼叫吗？";
                    }

                    speakContentTv.setText(speakContent);
                    // Passing mTtsListener makes listening restart when this prompt ends, so the
                    // next recognized result can be an ordinal or "确认".
                    FlyTecManager.getInstance().startSpeak(speakContent,false,mTtsListener);
                    break;

                //更新用户列表失败，播报未找到联系人后关闭弹框
                case GET_USERLIST_FAILED:
                    speakContentTv.setText("没有找到联系人");
                    // A separate listener is used here instead of mTtsListener, so no listening
                    // follows. The dialog closes when the speech completes, whether or not it
                    // completed with an error. The reason text carried in msg.obj is not shown.
                    FlyTecManager.getInstance().startSpeak("没有找到联系人", false, new SynthesizerListener() {
                        @Override
                        public void onSpeakBegin() {

                        }

                        @Override
                        public void onBufferProgress(int i, int i1, int i2, String s) {

                        }

                        @Override
                        public void onSpeakPaused() {

                        }

                        @Override
                        public void onSpeakResumed() {

                        }

                        @Override
                        public void onSpeakProgress(int i, int i1, int i2) {

                        }

                        @Override
                        public void onCompleted(SpeechError speechError) {
                            VoiceRecognizeDialog.this.dismiss();
                        }

                        @Override
                        public void onEvent(int i, int i1, int i2, Bundle bundle) {

                        }
                    });
                    break;

                case START_CALL:
                    // The bounds check covers both the case where nothing is chosen (-1, for
                    // example "确认" before any lookup) and an ordinal past the end of the list. For
                    // example, "第五个" with three contacts gives 4, which is not below 3, so "指令有误"
                    // is shown and the dialog closes.
                    if (selectPosition >= 0 && selectPosition<userList.size()){
                        //更新UI
                        userListAdapter.notifyDataSetChanged();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //拨打电话
                                UserInfo userInfo = userList.get(selectPosition);
                                // Every voice-started call passes the same fixed shootingSide and
                                // deviceType values.
                                startCall(userInfo.getLoginName(),userInfo.getDisplayName(),userInfo.getId(),0,999);
                                ToastUtil.showSimpleToast(mContext,"执行完成",true);
                                dismiss();
                            }
                        },800);
                    }else{
                        ToastUtil.showSimpleToast(mContext,"指令有误",true);
                        dismiss();
                    }
                    break;

                case SEND_EVENT_BUS_MSG:
                    // arg1 holds the event code chosen in handleRecoginzeResult, and obj holds the
                    // recognized command text.
                    switch (msg.arg1){
                        case 3001:
                            // Answer and hang-up are posted only while CallWakeUpActivity.instance
                            // is set. Otherwise nothing is shown, the dialog stays open, and
                            // listening is not restarted from here.
                            if (CallWakeUpActivity.instance != null){
                                EventBus.getDefault().post(new EventBusMsg<String>(msg.arg1,"接听电话"));
                                ToastUtil.showSimpleToast(mContext,"执行完成",true);
                                dismiss();
                            }
                            break;

                        case 3002:
                            if (CallWakeUpActivity.instance != null){
                                EventBus.getDefault().post(new EventBusMsg<String>(msg.arg1,"挂断电话"));
                                ToastUtil.showSimpleToast(mContext,"执行完成",true);
                                dismiss();
                            }
                            break;

                        case 3012:
                        case 3013:
                        case 3014:
                        case 3015:
                        case 3016:
                        case 3017:
                        case 3018:
                            // These codes keep the dialog open. After the toast and the
                            // VoiceCommandEvent post, listening restarts so further commands can
                            // follow in the same session.
                            ToastUtil.showSimpleToast(mContext,msg.obj.toString(),true);
                            EventBus.getDefault().post(new VoiceCommandEvent(msg.arg1,msg.obj.toString()));
                            FlyTecManager.getInstance().startListen(mRecognizerListener);
                            break;

                        // Camera and back commands are posted to the meeting screen, which
                        // handles them. Without it they fall through to the toast below.
                        case 3003:
                        case 3004:
                        case 3005:
                        case 3007:
                        case 3008:
                        case 3009:
                            if (MeetingActivityPro.instance != null){
                                EventBus.getDefault().post(new EventBusMsg<String>(msg.arg1,msg.obj.toString()));
                                ToastUtil.showSimpleToast(mContext,"执行完成",true);
                                dismiss();
                                break;
                            }
                        default:
                            ToastUtil.showSimpleToast(mContext, "未在指定页面操作", true);
                            break;
                    }
                    break;
            }
        }
    };
    //语音助手回调监听
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        //开始播放
        @Override
        public void onSpeakBegin() {
            // Only logging happens in these callbacks. The work of this listener is in
            // onCompleted.
            LogUtil.e(TAG,"开始播放");
        }

        //缓冲进度
        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        //暂停播放
        @Override
        public void onSpeakPaused() {
            LogUtil.e(TAG,"暂停播放");
        }

        //继续播放
        @Override
        public void onSpeakResumed() {
            LogUtil.e(TAG,"继续播放");
        }

        //播放进度
        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        //播放结束
        @Override
        public void onCompleted(SpeechError error) {
            // A prompt that finishes cleanly hands over to recognition here. On a speech error
            // only the description is logged, and this listener does not start listening.
            if (error == null){
                LogUtil.e(TAG,"播放完成");
                //播放完成后开始听写
                FlyTecManager.getInstance().startListen(mRecognizerListener);

            }else if (error!= null){
                LogUtil.e(TAG,error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int i1, int i2, Bundle bundle) {

        }
    };
    //语音听写监听
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        //说话音量回调
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Volume and audio-length callbacks only log and do not change the dialog's state.
            LogUtil.e(TAG,"当前正在说话，音量大小："+volume);
            Log.d(TAG,"返回音频数据："+data.length);
        }

        //返回听写结果
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            //解析接受到的语音数据
            if (recognizerResult != null && !TextUtils.isEmpty(recognizerResult.getResultString())){
                // Each result is handled on its own: a reliable one is dispatched, and anything
                // else restarts listening without speaking.
                Log.d(TAG,"recognizer result："+recognizerResult.getResultString());
                RecognizeResult result = JsonParser.parseGrammarResult(recognizerResult.getResultString(), "local");
                // A reliability of 35 or less is treated like a failed recognition: the prompt
                // text is reset and listening restarts. For example, 36 is dispatched and 35 is
                // not.
                if (result.getReliability()>35){
                    // The recognized sentence is shown before dispatch, so a command that keeps
                    // the dialog open leaves it visible.
                    listenResultTv.setText(result.toSentence());
                    handleRecoginzeResult(result);
                }else{
                    LogUtil.e(TAG,"command"+result.getContent()+"content"+result.getContent());
                    String speakContent = "请说出语音指令";
                    listenResultTv.setText("识别失败");
                    speakContentTv.setText(speakContent);
                    listenResultTv.setText("识别中...");
                    FlyTecManager.getInstance().startListen(mRecognizerListener);
                }

            }else{
                // A null result or an empty result string restarts listening at once, with no
                // spoken prompt.
                Log.d(TAG,"recognizer result : null");
                listenResultTv.setText("识别失败");
                listenResultTv.setText("识别中...");
                FlyTecManager.getInstance().startListen(mRecognizerListener);
            }
        }

        //说话结束的回调
        @Override
        public void onEndOfSpeech() {
            //设置听写状态
            LogUtil.e(TAG,"结束说话");
            // The spinner is visible and turning only between the begin-of-speech and
            // end-of-speech callbacks. end() is needed because the animator repeats forever.
            rotationAnimator.end();
            waitingIv.setVisibility(View.INVISIBLE);
        }

        //开始说话的回调
        @Override
        public void onBeginOfSpeech() {
            //设置听写状态
            LogUtil.e(TAG,"开始说话");
            // Starts the infinite rotation set up in initView and shows the icon while the user is
            // speaking.
            rotationAnimator.start();
            waitingIv.setVisibility(View.VISIBLE);
        }

        //听写失败
        @Override
        public void onError(SpeechError speechError) {
            LogUtil.e(TAG,"onError Code："+speechError.getErrorCode());
            String speakContent = "我没有听清楚，请再说一遍";
            // Both branches end the same way, with the prompt text set and listening restarted.
            // Code 20005 only changes which prompt text is used.
            if (speechError.getErrorCode() == 20005){
                speakContent = "请说出语音指令";
                listenResultTv.setText("识别失败");
            }else {
                listenResultTv.setText("onError Code："+speechError.getErrorCode());
            }
            speakContentTv.setText(speakContent);
            listenResultTv.setText("识别中...");
            FlyTecManager.getInstance().startListen(mRecognizerListener);
        }

        @Override
        public void onEvent(int eventType, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * The context is kept for resources and for starting activities. This constructor applies the
     * R.style.dialog theme.
     */
    public VoiceRecognizeDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    public VoiceRecognizeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected VoiceRecognizeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // From API 26 the overlay type is used, which needs the overlay permission. Older
        // versions use TYPE_SYSTEM_ALERT, so the dialog can appear over other apps' screens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        getWindow().setType(windowType);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Lets the overlay appear over the lock screen and asks for the keyguard to be dismissed,
        // so voice commands work on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().setGravity(Gravity.TOP);
        // Clearing FLAG_NOT_FOCUSABLE lets the dialog window take focus while it is shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_voice_recognizer);

        // The adapter must exist before initView, which attaches it to the ListView.
        userListAdapter = new UserListAdapter();
        initView();
    }

    private void initView() {
        //通讯录列表相关定义
        userListView = (ListView) findViewById(R.id.lv_user_list);
        userListView.setAdapter(userListAdapter);
        //推荐的指令
        recommendCommandTv = (TextView) findViewById(R.id.tv_recommend_command);
        //语音播放内容
        speakContentTv = (TextView) findViewById(R.id.tv_speak_content);
        //识别的结果
        listenResultTv = (TextView) findViewById(R.id.tv_listen_result);
        //等待转动的图标
        waitingIv = (ImageView) findViewById(R.id.iv_waiting);
        // Turns the icon one full turn every 2000 ms and restarts forever until onEndOfSpeech
        // calls end(). show() starts the icon hidden.
        rotationAnimator = ObjectAnimator.ofFloat(waitingIv,"rotation",360f);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setDuration(2000);

    }

    /**
     * On the first show, Dialog.show() runs onCreate, so the views exist once super.show()
     * returns. Wake-word detection is paused here and resumed only in dismiss(), so it stays off
     * while the dialog is open. The greeting is spoken first, and mTtsListener then starts
     * listening.
     */
    @Override
    public void show() {
        super.show();
        //显示弹框时更改当前状态语音播放语音指令
        speakContentTv.setText(mContext.getResources().getString(R.string.speak_hello));
        listenResultTv.setText("...");
        waitingIv.setVisibility(View.INVISIBLE);
        FlyTecManager.getInstance().stopWakeUp();
        if (hasCapibilityOfTTS){
            FlyTecManager.getInstance().startSpeak(mContext.getResources().getString(R.string.speak_hello),false,mTtsListener);
        }else{
            listenResultTv.setText("识别中...");
            FlyTecManager.getInstance().startListen(mRecognizerListener);
        }
    }

    @Override
    public void dismiss() {
        // Called from handler steps, from the launch helpers and from several commands. Every path
        // therefore goes through the same reset.
        super.dismiss();
        // A null token removes every pending message and runnable on this handler, including the
        // 800 ms launch and call steps, so nothing from this session fires after closing.
        mHandler.removeCallbacksAndMessages(null);
        userList.clear();
        recommendCommandTv.setVisibility(View.VISIBLE);
        //隐藏等待图标
        waitingIv.setVisibility(View.INVISIBLE);
        // Resetting to -1 means a later "确认" cannot call a contact from an earlier session.
        selectPosition = -1;
        //重新开启唤醒词识别
        FlyTecManager.getInstance().startWakeUp();
        FlyTecManager.getInstance().stopSpeak();
        FlyTecManager.getInstance().stopListen();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void handleRecoginzeResult(RecognizeResult result){
        // Only a Success result code is dispatched. Any other code makes the assistant ask the
        // user to repeat.
        if (result.getResultCode().equals(RecognizeResult.ResultCode.Success)){
            // Commands that map to an event code are delivered afterwards through
            // SEND_EVENT_BUS_MSG. A value that stays -1 means the command was handled in the
            // switch or was not matched.
            int eventCode = -1;
            switch (result.getCommand()){
                case "挂断":
                    eventCode = 3002;
                    break;

                case "接听":
                    eventCode = 3001;
                    break;

                case "取消":
                    dismiss();
                    break;

                case "呼叫":
                case "打电话给":
                    // The spoken content is the search text. Both callbacks post to mHandler, so
                    // the list and speech updates run there. An error is sent as
                    // GET_USERLIST_FAILED with the reason text as obj.
                    AppComm.newCoreUtil.getRelativeUserListData(result.getContent(),new NewCoreConnectionTestUtil.OnRequestCallback<UserInfo>() {
                        @Override
                        public void onSuccess(List<UserInfo> result) {
                            Message msg = Message.obtain();
                            // the lookup leaves the caller out, so a match of oneself alone is no contact
                            msg.what = result.isEmpty() ? GET_USERLIST_FAILED : GET_USERLIST_SUCCESS;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onError(int errorCode, String reason) {
                            Message msg = Message.obtain();
                            msg.what = GET_USERLIST_FAILED;
                            msg.obj = reason;
                            mHandler.sendMessage(msg);
                        }
                    });
                    break;

                case "打开设置":
                    // Launch commands wait 800 ms on mHandler before starting the activity. The
                    // launch helpers dismiss afterwards, and a dismiss during the wait cancels the
                    // launch.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goSettingActivity();
                        }
                    },800);
                    break;

                case "打开通讯录":
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goContactsActivity();
                        }
                    },800);
                    break;

                case "打开文档":
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goGifFileActivity();
                        }
                    },800);
                    break;

                case "打开手册":
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goInstructinDemoActivity();
                        }
                    },800);
                    break;

                case "打开":
                    // Posts a GroupInfo that carries only the spoken name, for any EventBus
                    // subscriber to handle, and then closes. With no content the dialog still
                    // closes.
                    String name = result.getContent();
                    if (name!=null){
                        GroupInfo groupInfo = new GroupInfo();
                        groupInfo.setName(name);
                        EventBus.getDefault().post(groupInfo);
                    }
                    dismiss();
                    break;

                case "上一项":
                    //传递给不同的页面实现上一项功能
                    EventBus.getDefault().post(new EBMsgVoiceCommand("上一项","上一项"));
                    dismiss();
                    break;

                case "下一项":
                    // Same as "上一项", but with the "下一项" text for receiving screens.
                    EventBus.getDefault().post(new EBMsgVoiceCommand("下一项","下一项"));
                    dismiss();
                    break;

                case "放大":
                    eventCode = 3004;
                    break;

                case "缩小":
                    eventCode = 3005;
                    break;

                case "开灯":
                case "开启闪光灯":
                case "打开闪光灯":
                    eventCode = 3007;
                    break;

                case "关灯":
                case "关闭闪光灯":
                    eventCode = 3008;
                    break;

                case "拍照":
                    eventCode = 3003;
                    break;

                case "返回上一页":
                case "返回":
                    // dismiss() runs before the message below is sent, so its
                    // removeCallbacksAndMessages does not cancel it. The back command still
                    // reaches the meeting screen if that screen is open.
                    eventCode = 3009;
                    dismiss();
                    break;

                case "确认":
                    // Relies on selectPosition having been set to 0 by a one-contact lookup.
                    // Without that, START_CALL reports "指令有误".
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第一个":
                    // Ordinals map to zero-based indexes, which match the adapter's "1." labels:
                    // "第一个" picks the row shown as 1, and "第十个" picks index 9.
                    selectPosition = 0;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第二个":
                    selectPosition = 1;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第三个":
                    selectPosition = 2;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第四个":
                    selectPosition = 3;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第五个":
                    selectPosition = 4;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第六个":
                    selectPosition = 5;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第七个":
                    selectPosition = 6;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第八个":
                    selectPosition = 7;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第九个":
                    selectPosition = 8;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "第十个":
                    selectPosition = 9;
                    mHandler.sendEmptyMessage(START_CALL);
                    break;

                case "任务完成":
                    // The task and camera-view commands below fall in the 3012–3018 group, which
                    // keeps the dialog open and listening after posting.
                    eventCode = 3012;
                    break;

                case "任务异常":
                    eventCode = 3013;
                    break;

                case "打开摄像头":
                    eventCode = 3017;
                    break;

                case "关闭摄像头":
                    eventCode = 3018;
                    break;

                case "锁定画面":
                    eventCode = 3014;
                    break;

                case "解锁画面":
                    eventCode = 3015;
                    break;

                case "重置画面":
                    eventCode = 3016;
                    break;

                // An unmatched command sends nothing and restarts neither speaking nor listening,
                // so the dialog stays open and idle.
                default:
                    break;
            }
            if (eventCode !=-1){
                //呼叫handler操作发送事件通知
                Message msg = Message.obtain();
                msg.what = SEND_EVENT_BUS_MSG;
                msg.arg1 = eventCode;
                // The command text travels with the code. For the 3012–3018 group, this text is
                // also what the toast shows.
                msg.obj = result.getCommand();
                mHandler.sendMessage(msg);
            }
        }else{
            // With TTS, the repeat request is spoken and mTtsListener restarts listening when it
            // ends. Otherwise listening restarts at once.
            speakContentTv.setText("没有听清楚，请再说一遍");
            if (hasCapibilityOfTTS){
                FlyTecManager.getInstance().startSpeak("没有听清楚，请再说一遍",false,mTtsListener);
            }else{
                listenResultTv.setText("识别中...");
                //重新开始听写
                FlyTecManager.getInstance().startListen(mRecognizerListener);
            }
        }
    }

    //打开设置页面（非默认机型打开扫码页面），然后关闭弹框
    private void goSettingActivity() {
        // The default device model opens the settings screen. Other models open the barcode
        // scanner instead.
        if (DeviceModelUtil.isModelDefault()){
            Intent SettingIntent = new Intent(mContext, SettingActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
            // Every launch in this class adds it.
            SettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(SettingIntent);
        }else{
            Intent SettingIntent = new Intent(mContext, ScanBarcodeActivity.class);
            SettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(SettingIntent);
        }
        dismiss();
    }

    /**
     * Runs 800 ms after "打开手册", opens the device instruction screen, and then closes the dialog.
     */
    private void goInstructinDemoActivity(){
        Intent instructionIntent = new Intent(mContext, DeviceInstructionActivity.class);
        instructionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(instructionIntent);
        dismiss();
    }

    /**
     * Runs 800 ms after "打开文档", opens the GIF file screen, and then closes the dialog.
     */
    private void goGifFileActivity(){
        Intent intent = new Intent(mContext, GifFileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        dismiss();
    }

    private void goContactsActivity(){
        // Runs 800 ms after "打开通讯录". The default model opens MainActivity and other models open
        // GlassMainActivity, and the dialog closes either way.
        if (DeviceModelUtil.isModelDefault()){
            Intent userListIntent = new Intent(mContext, MainActivity.class);
            userListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(userListIntent);
        }else{
            Intent userListIntent = new Intent(mContext, GlassMainActivity.class);
            userListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(userListIntent);
        }
        dismiss();
    }

    /**
     * 发起呼叫
     * @param targetName 用户账号
     * @param targetDisplayName 用户名称
     * @param targetID 用户ID
     * @param shootingSide 拍摄端
     * @param deviceType 拨打设备类型
     */
    private void startCall(String targetName, String targetDisplayName,
                           String targetID, int shootingSide,int deviceType) {
        // When offline, only a toast is shown and no call screen opens. The caller in START_CALL
        // still shows its own toast and closes the dialog afterwards.
        if (!AppComm.isOnline) {
            ToastUtil.showSimpleToast(mContext, mContext.getResources().getString(R.string.you_are_offline), true);
            return;
        }

        // The target is handed to the call screen as intent extras under these keys, with
        // deviceType stored under "targetType".
        Intent callIntent = new Intent(mContext, CallWakeUpActivity.class);
        callIntent.putExtra("targetName", targetName);
        callIntent.putExtra("targetDisplayName", targetDisplayName);
        callIntent.putExtra("targetID", targetID);
        callIntent.putExtra("targetType",deviceType);
        callIntent.putExtra("shootingSide", shootingSide);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(callIntent);
    }

    /**
     * Draws the rows of userList, reading userList and selectPosition from the dialog directly, so
     * the row count always follows userList's size.
     */
    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView with a ViewHolder kept in its tag. Each bind must therefore
            // reset every device icon and the background, or values from a previous contact would
            // show.
            ViewHolder vh = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.glass_item_isee_user_list, null);
                vh = new ViewHolder();
                vh.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
                vh.glassOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_glass_online_icon);
                vh.phoneOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_phone_online_icon);
                vh.pcOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_pc_online_icon);
                vh.sportsCamera = (ImageView) convertView.findViewById(R.id.isee_sports_camera_online_icon);
                vh.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Reading by index is in bounds because getCount returns userList's size and the list
            // is only changed on the handler's thread before notifyDataSetChanged.
            UserInfo userInfo = userList.get(position);
            if (userInfo.isOnline()) {
                vh.userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.glass_user_online_icon));
            } else {
                vh.userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.glass_user_offline_icon));
            }
            // Numbering from position + 1 makes the labels match the spoken ordinals: row "2." is
            // index 1, which "第二个" selects.
            vh.userNameTv.setText((position + 1) + ".  " + userInfo.getDisplayName());
            vh.phoneOnlineIcon.setVisibility(View.GONE);
            vh.pcOnlineIcon.setVisibility(View.GONE);
            vh.glassOnlineIcon.setVisibility(View.GONE);
            vh.sportsCamera.setVisibility(View.GONE);
            // 处理用户在线设备类型列表  0为手机 1为眼镜 2为电脑  6为运动相机
            String onlineDeviceTypes = userInfo.getOnlineDeviceTypes();
            // A null or empty type string leaves all four device icons hidden.
            if (onlineDeviceTypes != null && !"".equals(onlineDeviceTypes)) {
                // For example, "0,6" shows the phone and sports camera icons. Unlisted codes are
                // ignored. A non-numeric entry, including one with a space such as "0, 6", makes
                // Integer.parseInt throw NumberFormatException.
                String[] onlineDeviceTypesArray = onlineDeviceTypes.split(",");
                for (int i = 0; i < onlineDeviceTypesArray.length; i++) {
                    int onlineDeviceType = Integer.parseInt(onlineDeviceTypesArray[i]);
                    switch (onlineDeviceType) {
                        case 0:
                            vh.phoneOnlineIcon.setVisibility(View.VISIBLE);
                            break;

                        case 1:
                            vh.glassOnlineIcon.setVisibility(View.VISIBLE);
                            break;

                        case 2:
                            vh.pcOnlineIcon.setVisibility(View.VISIBLE);
                            break;

                        case 6:
                            vh.sportsCamera.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }
                }
            }

            // A row is highlighted when it is the chosen contact or when it has focus. For
            // example, after "第二个" selectPosition is 1, so the second row is highlighted.
            if (position != selectPosition && !convertView.isFocused()) { //条目未选中
                convertView.setBackground(mContext.getResources().getDrawable(R.drawable.corners_glass_list_item_bg));
            } else {  //条目被选中
                convertView.setBackground(mContext.getResources().getDrawable(R.drawable.corners_glass_list_item_bg_selected));
            }
            return convertView;
        }

    }

    /**
     * Holds one row's subviews, stored as the row view's tag when it is inflated so they are not
     * looked up again on reuse.
     */
    class ViewHolder {
        private TextView userNameTv;
        private ImageView glassOnlineIcon;
        private ImageView pcOnlineIcon;
        private ImageView phoneOnlineIcon;
        private ImageView sportsCamera;
        private ImageView userIcon;
    }
}
