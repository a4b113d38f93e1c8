/*
 * Runs the full-screen call screen for one video call, either as the caller (the launching intent
 * has no meeting ID) or as the callee. On the caller side, a background thread opens a WvpChannel.
 * onReadMessage sends the invitation when the start response arrives, and once the invitation is
 * accepted it waits out a minimum network-test time through mHandler before opening the meeting
 * screen. On the callee side, a ring plays and accept or reject goes to BaseChannelService as a
 * command. Buttons, glass gestures, keys, event-bus codes and a 60-second timeout all end in
 * excuteOk or excuteCancel; meetingChannel and callCancelled are shared with the start thread
 * under the activity's lock.
 */
package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.NetworkTestWorker;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.MeetingStartResponse;
import brirorio.wvp.messages40.WvpMessage;

@BindEventBus
@TranslucentImgBar
public class CallWakeUpActivity extends BaseActivity implements View.OnClickListener,WvpChannel.IChannelEventCallback{
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy, so it is null
     * whenever no call screen exists.
     */
    public static CallWakeUpActivity instance;
	private  ImageView okBtn;
	private  LinearLayout okBtnLayout;
	private LinearLayout cancelBtnLayout;
    /**
     * 1 means accept is highlighted and 0 means cancel; onCreate sets 0 for the caller and 1 for
     * the callee, and swipes and D-pad keys change it.
     */
    int selectPosition;
	private TextView userLoginNameTv,userDisplayNameTv;
	private boolean isShootingMode=false;//当前设备是否为拍摄端
	private int shootingSide=0;//0:拍摄端为呼叫端(即看视频) 1：拍摄端为被呼端 (即开始视频)2:拍摄端由前方决定
	private IntentFilter intentFilter;
	private SystemBroadcastRCVR systemRCVR;
	private int callType;
	private int sourceDeviceType;
	private int targetType;
	/**
	 * Written by the start thread once meetingStart returns, under the activity's lock; it stays
	 * null on the callee side, and several handlers test it to decide whether a started call
	 * exists.
	 */
	WvpChannel meetingChannel;
	/**
	 * A null value at launch marks this device as the caller; on that side it is later filled from
	 * the start response.
	 */
	private String meetingID;
	private String sourceName;
	private String targetName;	
	private TextView notifyContentTv;
	private String channelID;
	private String targetDisplayName;
	private String curGroupID;
	private String sourceDisplayName;
	private String sourceUserID;
	private String targetID;
	private int meetingType=0;
	private NetworkTestWorker networkTestWorker;
	/**
	 * Volatile because excuteCancel sets it on the UI thread while onReadMessage reads it without
	 * taking the lock.
	 */
	private volatile boolean callCancelled;
	/**
	 * Stays 0 when no speed test runs, so the elapsed time checked in onReadMessage is far above
	 * the minimum and the meeting opens at once.
	 */
	private long networkTestStartTimeMillis;
	private final long NETWORK_TEST_MAX_TIME=10000;//网络测速最大时长
	private final long NETWORK_TEST_MIN_TIME=5000;//网络测速最小时长
	private final String TAG=CallWakeUpActivity.class.getSimpleName();
    private Timer notyifyTimer;// 接到通知时的声音效果
    private TimerTask notifyTask;
    /**
     * Ring repeat periods in milliseconds for incoming and outgoing calls, passed to
     * startNotifyTimer.
     */
    private static final int RING_IN_INTERVAL = 3000;
    private static final int RING_OUT_INTERVAL = 4000;

	private final int STOP_NETWORK_TEST=100;
	private final int AUTO_ANSWER=101;
    /**
     * Created on the UI thread in onCreate, so messages posted from the channel callback are
     * handled on the UI thread; the isFinishing check drops delayed messages that arrive after the
     * screen has begun closing.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
            // Opening the meeting for an accepted outgoing call only happens through this message,
            // after the speed test (if any) has been stopped.
            case STOP_NETWORK_TEST:
                if (networkTestWorker!=null) {
                    networkTestWorker.stopNetworkTest();
                }
                goMeetingActivity();
                break;

			// Posted one second after launch when the answer mode is automatic, so the callee
			// accepts without a press.
			case AUTO_ANSWER:
				excuteOk();
				break;
			}
        }
    };
	/**
	 * One-shot 60-second timeout: the tick interval equals the duration, so onTick does nothing,
	 * and the call is cancelled on expiry exactly as by a user press; onDestroy cancels it.
	 */
	CountDownTimer timeOutTimer=new CountDownTimer(60*1000, 60*1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
		@Override
		public void onFinish() {
			ToastUtil.showSimpleToast(CallWakeUpActivity.this, getResources().getString(R.string.notify_target_cancel), true);
			excuteCancel();
		}
	};
	    private TextView cancelTv;
		private TextView acceptTv;
		private Chronometer videoChronometer;
		private boolean hideView;
		private MyProgressDialog myProgressDialog;
		private ImageView cancelBtn;
		private ImageView callLogoIv;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			instance=this;
			if (!DeviceModelUtil.isModelDefault()) {
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// hideView swaps the buttons for a black layout and a progress dialog whose own
			// timeout cancels the call; ringing and the chronometer are skipped in this mode.
			hideView = getIntent().getBooleanExtra("hideView", false);
			if (hideView) {
				setContentView(R.layout.activity_call_wake_up_black);
				myProgressDialog=MyProgressDialog.getInstance(this);
				myProgressDialog.show(CallWakeUpActivity.this, getResources().getString(R.string.request_time_out),true);
				myProgressDialog.setmTimeOutListener(new MyProgressDialog.TimeOutListener() {
					@Override
					public void onTimeOut(String currentThreadName) {
						 excuteCancel();
					}
				});
			} else {    
	            if (AppComm.loginSettings.deviceModelType!=0) {
	            	setContentView(R.layout.glass_activity_call_wake_up);
	            }else {
					setContentView(R.layout.activity_call_wake_up);
				}
			}
			/**打开屏幕 并解锁*/
			Window win=getWindow();
			// These window flags let an incoming call turn the screen on and show over the lock
			// screen, and keep it on while ringing.
			win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);    
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);    
	        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// initView must come first because initData writes into the views it finds, and
			// initData must come before the branch below because it loads meetingID.
			initView();
			initData();
			/**发起端*/
			if (meetingID == null) {
				// Caller: ring out, start the meeting off the UI thread, hide accept, highlight
				// cancel, and start the speed test whose start time later gates opening the
				// meeting.
				startNotifyTimer(RING_OUT_INTERVAL, AppComm.SoundDialOutNotifyId, 1);//拨号声
				meetingStart();
				cancelTv.setText(getResources().getString(R.string.call_cancel));
				selectPosition=0;
				okBtnLayout.setVisibility(View.GONE);
				startNetworkTest();
			}
			/**接收端*/
			else {
				// Callee: ring in and show accept unless hidden; with answer mode 1 an automatic
				// accept is queued.
				startNotifyTimer(RING_IN_INTERVAL, AppComm.SoundDialNotifyId, 0);//来电拨号声
				if (!hideView) {
					okBtnLayout.setVisibility(View.VISIBLE);
				}
				selectPosition=1;
				if (AppComm.baseSet.answerMode==1) {
					ToastUtil.showSimpleToast(CallWakeUpActivity.this,getResources().getString(R.string.answer_mode_auto_toast),true);
					mHandler.sendEmptyMessageDelayed(AUTO_ANSWER,1000);
				}
			}
			timeOutTimer.start();//开始计时
			if (AppComm.loginSettings.deviceModelType == 0 && !hideView) {
				startChrometer();
			}
		}
	

		
		/**
		 * With app type 70103 or speed testing off, the bitrate percentage is reset to 1 and
		 * saved, and no start time is recorded. Otherwise a test runs at the main camera preview
		 * size, a 10-second timer stops it whether or not the call is answered, and the start time
		 * is recorded for the 5-second minimum in onReadMessage.
		 */
		private void startNetworkTest() {
			if (Defines.APP_TYPE==70103||!AppComm.baseSet.isNetSpeedTestOn) {
				AppComm.videoSetting.realBitratePercent=1;
				AppComm.videoSetting.save();
			}else {
				networkTestWorker=new NetworkTestWorker();
				networkTestWorker.startNetworkTest(AppComm.videoSetting.main_camera_previewWidth,AppComm.videoSetting.main_camera_previewHeight);
				new CountDownTimer(NETWORK_TEST_MAX_TIME, NETWORK_TEST_MAX_TIME) {
					
					@Override
					public void onTick(long millisUntilFinished) {
					}
					
					@Override
					public void onFinish() {
						networkTestWorker.stopNetworkTest();
					}
				}.start();
				networkTestStartTimeMillis=System.currentTimeMillis();
			}
		}
		

		@Override
		protected void onDestroy() {
			super.onDestroy();
			instance=null;
			// Clears pending STOP_NETWORK_TEST and AUTO_ANSWER messages so neither opens a meeting
			// or sends an answer after this screen is gone.
			mHandler.removeCallbacksAndMessages(null);
			stopNotifyTimer();
			unregisterCommonRCVR();
			timeOutTimer.cancel();
			if (myProgressDialog!=null) {
				myProgressDialog.dismiss();
			}
		}
		
		/**
		 * The accept and cancel layouts, images and texts all route to onClick; on glass models
		 * (deviceModelType not 0) the accept layout starts highlighted, matching selectPosition 1
		 * on the callee side.
		 */
		private void initView() {
			okBtn= (ImageView)findViewById(R.id.okBtn);
            okBtnLayout=(LinearLayout)findViewById(R.id.okBtnLayout);
            cancelBtnLayout=(LinearLayout)findViewById(R.id.cancelBtnLayout);
            okBtnLayout.setOnClickListener(this);
            cancelBtnLayout.setOnClickListener(this);
			cancelBtn = (ImageView) findViewById(R.id.cancelBtn);
			userLoginNameTv=(TextView)findViewById(R.id.userDisplayName);
			userDisplayNameTv=(TextView)findViewById(R.id.userLoginName);
			notifyContentTv=(TextView)findViewById(R.id.notifyContent);
			okBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			cancelTv=(TextView) findViewById(R.id.cancelTv);
			acceptTv=(TextView)findViewById(R.id.acceptTv);
			cancelTv.setOnClickListener(this);
			acceptTv.setOnClickListener(this);
			videoChronometer=(Chronometer) findViewById(R.id.videoChronometer);
			callLogoIv = (ImageView) findViewById(R.id.callLogoIv);
			if (AppComm.loginSettings.deviceModelType!=0) {
				cancelBtnLayout=(LinearLayout)findViewById(R.id.cancelBtnLayout);
	            okBtnLayout.setOnClickListener(this);
	            cancelBtnLayout.setOnClickListener(this);
	            okBtnLayout.setSelected(true);
			}
			if (Defines.APP_MODE==80102) {
				callLogoIv.setVisibility(View.GONE);
			}
		}
		
		@SuppressLint("NewApi") 
		private void initData() {
			callType=getIntent().getIntExtra("callType",-1);
			
			sourceUserID = getIntent().getStringExtra("sourceUserID");
			
			sourceName = getIntent().getStringExtra("sourceName");
			
			sourceDisplayName = getIntent().getStringExtra("sourceDisplayName");
			
			targetName=getIntent().getStringExtra("targetName");
			
			targetDisplayName=getIntent().getStringExtra("targetDisplayName");
			
			targetID=getIntent().getStringExtra("targetID");
			
			curGroupID=getIntent().getStringExtra("curGroupID");
			
			// meetingID为null时，我们认为这是主叫端发起的呼叫
			meetingID=getIntent().getStringExtra("meetingID");
			
			targetType=getIntent().getIntExtra("targetType",0);
			
			channelID=getIntent().getStringExtra("channelID");
			
			sourceDeviceType = getIntent().getIntExtra("sourceDeviceType", sourceDeviceType);
			
			shootingSide = getIntent().getIntExtra("shootingSide", shootingSide);
			
			
			meetingType = getIntent().getIntExtra("meetingType", meetingType);
			
			switch (shootingSide) {
			case 0:
				notifyContentTv.setText(getResources().getString(R.string.invite_look_video));
				if (DeviceModelUtil.isModelDefault()) {
					okBtn.setBackgroundResource(R.drawable.isee_watch_video_accept);
				} else {
					okBtn.setBackgroundResource(R.drawable.isee_glass_watch_video_accept);
				}

				break;
			case 1:
				notifyContentTv.setText(getResources().getString(R.string.invite_start_video));
				if (DeviceModelUtil.isModelDefault()) {
					okBtn.setBackgroundResource(R.drawable.isee_start_video_accept);
				} else {
					okBtn.setBackgroundResource(R.drawable.isee_glass_start_video_accept);
				}

				break;
			}
			
			// A non-null targetName means this device placed the call. A caller shoots for
			// shootingSide 0 or 2, a callee only for 1; for example, a callee receiving
			// shootingSide 1 gets isShootingMode true, which is passed to the meeting screen.
			if (targetName!=null) {
				userLoginNameTv.setText(targetName);
				userDisplayNameTv.setText(targetDisplayName);
				switch (shootingSide) {
				case 0:
					isShootingMode=true;
					break;
				case 1:
					isShootingMode=false;
					break;
				case 2:
					isShootingMode=true;
					break;

				}
			}else {
				userLoginNameTv.setText(sourceName);
				userDisplayNameTv.setText(sourceDisplayName);
				switch (shootingSide) {
				case 0:
					isShootingMode=false;
					break;
				case 1:
					isShootingMode=true;
					break;
				case 2:
					isShootingMode=false;
					break;

				}
			}
			// The home-key receiver registered here is unregistered in onDestroy.
			initSystembroadcastAndFilter();
	        registerCommonRCVR();
		}
		
	    /** 开启接到信息时的闹铃 **/
	    private void startNotifyTimer(int intervalTime, final int ringID, final int type) {
	        // In hidden mode no timer is created, so stopNotifyTimer later finds notyifyTimer null
	        // and does nothing.
	        if (hideView) {
	            return;
	        }
	        notyifyTimer = new Timer();
	        notifyTask = new TimerTask() {
	            public void run() {
	                AppComm.playNotifySound(ringID, type);
	            }
	        };
	        // The first sound plays at once, then every intervalTime milliseconds on the Timer's
	        // own thread until stopNotifyTimer runs.
	        notyifyTimer.schedule(notifyTask, 0, intervalTime);
	    }
	    
		
		/** 停止接收信息时的闹铃 **/
		private void stopNotifyTimer() {
			// notifyTask is set together with notyifyTimer, so checking the timer alone is enough
			// before cancelling both.
			if (notyifyTimer != null) {
				notyifyTimer.cancel();
				notyifyTimer.purge();
				notyifyTimer = null;
				notifyTask.cancel();
				notifyTask = null;
			}
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.okBtn || id == R.id.acceptTv || id == R.id.okBtnLayout) {
				if (!DeviceModelUtil.isModelGlxss()) {
					excuteOk();	
				}
			} else if (id == R.id.cancelBtn || id == R.id.cancelTv || id == R.id.cancelBtnLayout) {
				if (!DeviceModelUtil.isModelGlxss()) {
					excuteCancel();
				}
			}
		}
		

		
		/**
		 * 通过服务发送邀请应答 402:接听 403:取消
		 */
		private void sendMeetingInviteResponse(int responseType,
					String sourceUserID, int sourceDeviceType,
					String meetingID,String channelID) {
				// The command (402 accept, 403 reject) and the caller's identity, meeting and
				// channel go to BaseChannelService; no reply returns to this screen.
				Intent intent=new Intent(this,BaseChannelService.class);
				intent.putExtra("command",responseType);
				intent.putExtra("sourceUserID",sourceUserID);
				intent.putExtra("sourceDeviceType",sourceDeviceType);
				intent.putExtra("meetingID",meetingID);
				intent.putExtra("channelID",channelID);
				startService(intent);
			}
		/**
		 * Chooses the meeting screen: a HANLANG device wins first, then app type 70103 or
		 * meetingType 1 gives VideoCallActivity, and anything else MeetingActivityPro. finish()
		 * follows so this screen leaves the back stack.
		 */
		private void goMeetingActivity(){
			 Intent intent;
			if (DeviceModelUtil.isModelHANLANG()) {
				 intent = new Intent(this,MeetingActivitySE.class);
			} else if (Defines.APP_TYPE==70103||meetingType==1){
				 intent = new Intent(this,VideoCallActivity.class);
			} else {
				 intent = new Intent(this,MeetingActivityPro.class);
			}
			intent.putExtra("targetDisplayName",targetDisplayName);
			intent.putExtra("targetID",targetID);
			intent.putExtra("curGroupID",curGroupID);
			intent.putExtra("meetingID",meetingID);
			intent.putExtra("sourceDisplayName",sourceDisplayName);
			intent.putExtra("sourceUserID",sourceUserID);
			intent.putExtra("isShootingMode",isShootingMode);
			intent.putExtra("meetingType",meetingType);
			startActivity(intent);
			finish();
		}
		
		/**
		 * Ends the call screen when the system closes dialogs because of the home key; it only
		 * calls finish, so nothing is sent to the other side.
		 */
		private class SystemBroadcastRCVR extends BroadcastReceiver{
			final String SYSTEM_DIALOG_REASON_KEY = "reason"; 
			final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"; 
			@Override
			public void onReceive(Context context, Intent intent) {
				//监听home键
				if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					// Other close reasons, or no reason extra, are ignored.
					String reason=intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
					if(reason!=null&&reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
						finish();
					}
				}
			}
			
		}
		
		
		/**初始化Filter*/
		private void initSystembroadcastAndFilter() {
			systemRCVR=new SystemBroadcastRCVR();
			intentFilter=new IntentFilter();
			intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		}
		
		/**
		 * The same receiver and filter are registered with the system and, when it exists, with
		 * AppComm.broadcastManager; unregisterCommonRCVR undoes both.
		 */
		private void registerCommonRCVR(){
			if (systemRCVR!=null) {
				registerReceiver(systemRCVR,intentFilter);
				if(AppComm.broadcastManager!=null){
					AppComm.broadcastManager.registerReceiver(systemRCVR,intentFilter);
				}
			}
		} 
		
		
		 /**
		 * 解除CommonReceiver注册
		 */
		private void unregisterCommonRCVR(){
			if (systemRCVR!=null) {
				unregisterReceiver(systemRCVR);
				if (AppComm.broadcastManager!=null) {
					AppComm.broadcastManager.unregisterReceiver(systemRCVR);
				}
			}
		}
	    
		
		/**
		 * The second user ID depends on shootingSide: 0 gives this user, 1 gives targetID, and 2
		 * leaves it null. If the user cancelled while the start call was pending, excuteCancel
		 * found no channel, so the cancel invite is sent here once the channel arrives. An
		 * exception is only printed; meetingChannel then stays null and the timeout ends the
		 * screen.
		 */
		private void meetingStart(){
			new Thread(){
				public void run() {
					try {
						String userID=null;
						switch (shootingSide) {
							case 0:
								userID = AppComm.loginSettings.userID;
								break;
							case 1:
								userID = targetID;
								break;

						}
						WvpChannel startedChannel = AppComm.newCoreUtil.meetingStart(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, userID,meetingType,CallWakeUpActivity.this);
						synchronized (CallWakeUpActivity.this) {
							meetingChannel = startedChannel;
							if (callCancelled) {
								meetingInvite(1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		
		/**
		 * Does nothing without a channel; otherwise a new thread sends the invite of the given
		 * type, here always 1 for cancel, and then closes the channel.
		 */
		private void meetingInvite(final int inviteType){
			if (meetingChannel!=null) {
				new Thread(){
					@Override
					public void run() {
						AppComm.newCoreUtil.meetingInvite(meetingChannel, meetingID, inviteType, targetID,targetType,0);
						meetingChannel.closeChannel(1);
					}
				}.start();
			}
		}

		/**
		 * Channel closure, errors and sent bytes need no handling here; the call ends through
		 * responses, cancel or the timeout.
		 */
		@Override
		public void onClosed(WvpChannel channel, int reason) {
			
		}

		@Override
		public void onError(WvpChannel channel, Exception e) {
			
		}

		@Override
		public void onReadMessage(final WvpChannel channel,
				final WvpMessage message) {
			switch (message.messageType) {
			// Message type 1072 answers meetingStart. On resultCode 1, unless the call was
			// cancelled, the invitation is sent on
			// the same channel with the new meetingID; any other result code sends nothing, and
			// the activity waits on timeOutTimer.
			case 1072:
				MeetingStartResponse meetingStartRes=(MeetingStartResponse) message;
				// meetingID is taken whatever the result code, so goMeetingActivity later passes
				// the server's ID on.
				meetingID=meetingStartRes.meetingID;
				if (meetingStartRes.resultCode==1 && !callCancelled) {
					MeetingInviteRequest request=new MeetingInviteRequest();
					request.sourceDeviceType=AppComm.loginSettings.deviceType;
					request.sourceUserDisplayName=AppComm.loginSettings.userName;
					request.sourceUserID=AppComm.loginSettings.userID;
					// The target is addressed by the MD5 of its lower-cased login name; targetName
					// is set on the caller side, the only side that starts a meeting.
					request.targetUserID= Util.getMd5(targetName.toLowerCase());
					request.meetingID=meetingID;
					request.targetDeviceType=targetType;
					request.shootingSide=shootingSide;
					request.meetingType=meetingType;
					try {
						channel.send(request,false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// 1076 answers the invitation.
			case 1076:
					MeetingInviteResponse response=(MeetingInviteResponse) message;
					switch (response.resultCode) {
					case 1:
						// Keeps the speed test running at least 5 seconds: a test started at T and
						// accepted at T+2000 ms has the message delayed 3000 ms, while an accept
						// at T+7000 ms sends it at once.
						if (System.currentTimeMillis()-networkTestStartTimeMillis<NETWORK_TEST_MIN_TIME) {
							mHandler.sendEmptyMessageDelayed(STOP_NETWORK_TEST, NETWORK_TEST_MIN_TIME-(System.currentTimeMillis()-networkTestStartTimeMillis));
						}else {
							mHandler.sendEmptyMessage(STOP_NETWORK_TEST);
						}
						break;
							
					case 206:
						// Toasts go through runOnUiThread because this callback can run off the UI
						// thread; the channel is closed before the screen finishes.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.showSimpleToast(CallWakeUpActivity.this, getResources().getString(R.string.notify_target_busy), true);
							}
						});
						
						channel.closeChannel(1);
						finish();
						break;
					case 203:
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.showSimpleToast(CallWakeUpActivity.this, getResources().getString(R.string.notify_target_offline), true);
							}
						});
						channel.closeChannel(1);
						finish();
						break;
					case 204:
						runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtil.showSimpleToast(CallWakeUpActivity.this, getResources().getString(R.string.notify_target_refuse), true);
									}
								});
						channel.closeChannel(1);
						finish();
						break;
					// 208 leaves the screen ringing until another response, a cancel or the
					// timeout.
					case 208:
									
									break;
					// Any unlisted code closes the channel and ends the screen without a toast.
					default:
						channel.closeChannel(1);
						finish();
						break;
					}
				break;
			}
		}

		@Override
		public void onSendMessage(WvpChannel channel, byte[] buffer) {
			
		}

		/**
		 * 505 means the other side cancelled; 3002 cancels; 3001 accepts only while no channel has
		 * been opened, as on the callee side.
		 */
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(EventBusMsg<String> msg){
			switch (msg.getCode()) {
			case 505:
				
				ToastUtil.showSimpleToast(this, getResources().getString(R.string.notify_target_cancel), true);
				finish();
				break;

			case 3002:
				excuteCancel();
				break;
			case 3001:
				if(meetingChannel==null){
					excuteOk();
				}
				break;
				
			}
		}
		
		 /**
		  * The chronometer counts up from this moment to show how long the call has rung.
		  */
		 @SuppressLint("NewApi") 
		    private void startChrometer() {
		        if (null != videoChronometer) {
		            videoChronometer.setBase(SystemClock.elapsedRealtime());
		            videoChronometer.start();          
		        }
		    }

		    private void stopChrometer() {
		        if (null != videoChronometer) {
		            videoChronometer.setOnChronometerTickListener(null);
		            videoChronometer.stop();
		        }
		    }
		    
		    /**
		     * Back cancels only on phone models and the SFG_400 and JIMO models; on other glass
		     * models the press is swallowed here.
		     */
		    @Override
		    public void onBackPressed() {
		        if (AppComm.loginSettings.deviceModelType == 0 || DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) {
		            super.onBackPressed();
		            excuteCancel();
		        }
		    };

		    
		    /**
		     * Touch origin and running offsets for glass gestures; offsets are reset on each
		     * press, so a tap without movement keeps both at 0.
		     */
		    float downY,moveY;
			float downX,moveX,upX;
			/**
			 * Touchpad glasses dispatch normally; other glass models consume every down, move and
			 * up here, so no view sees them; phones fall through to normal dispatch.
			 */
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				if (DeviceModelUtil.isTouchPadGlass()) {
					return super.dispatchTouchEvent(ev);
				}
				if (AppComm.loginSettings.deviceModelType!=0) {
				switch(ev.getAction()){ 
				case MotionEvent.ACTION_DOWN:
					downY=ev.getY();//按下
					downX=ev.getX();
					moveX=moveY=0;
					return true;
				case MotionEvent.ACTION_UP:
				    // Glass touch gestures: a downward drag of more than 30 px cancels, and a
				    // horizontal drag of more than 100 px moves the selection. Otherwise the tap
				    // acts on the current selection, or cancels when no accept button is shown.
				    if (moveY>30) {
					if (!DeviceModelUtil.isModelGlxss()) {
						excuteCancel();
				    }
					}else if(moveX>100){
					// A right drag of 150 px highlights cancel (position 0); a left drag of -150
					// px reaches selectionPlus and highlights accept (position 1).
					selectionMinus();
				    }else if(moveX<-100){
				    selectionPlus();
				    }else {
					if (!DeviceModelUtil.isModelGlxss()) {
						 if (okBtnLayout.getVisibility()==View.VISIBLE) {
								if (selectPosition==1) {
									excuteOk();
									}else {
									excuteCancel();
								}
						 }else { 
							 excuteCancel();
							}
					}
					
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					moveX=ev.getX()-downX;
					moveY=ev.getY()-downY;//移动
					
					return true;
				}
				}
				return super.dispatchTouchEvent(ev);
				
			}
			
			private void selectionMinus() {
				selectPosition=0;
				updataSelection();
			}
			private void selectionPlus() {
				selectPosition=1;
				updataSelection();
		   }
			/**
			 * When accept is hidden, selectPosition still changes but no highlight is drawn, and a
			 * tap or enter then cancels anyway.
			 */
			private void updataSelection() {
		    	if (okBtnLayout.getVisibility()==View.VISIBLE) {
		    		if (selectPosition==1) {
		    			okBtnLayout.setSelected(true);
		    			cancelBtnLayout.setSelected(false);
		    			}else{
		    			cancelBtnLayout.setSelected(true);
		    			okBtnLayout.setSelected(false);
					}
				}
		    }

			/**
			 * Reports acceptance to the service with the stored caller details, then opens the
			 * meeting screen and finishes.
			 */
			private void excuteOk() {
				sendMeetingInviteResponse(402, sourceUserID, sourceDeviceType, meetingID, channelID);
				goMeetingActivity();
			}
			
			/**
			 * Under the lock the flag is set first, so the start thread cannot miss it. With a
			 * channel, the cancel invite goes out on it. A caller still waiting for the start
			 * sends nothing now, because meetingStart sends it when the channel arrives. A callee
			 * (targetName null) sends reject 403 through the service.
			 */
			private void excuteCancel() {
				synchronized (this) {
					callCancelled=true;
					if (meetingChannel!=null) {
							meetingInvite(1);
					}else if (targetName==null) {
						sendMeetingInviteResponse(403, sourceUserID, sourceDeviceType, meetingID, channelID);
					}
				}
				if (AppComm.loginSettings.deviceModelType==0) {
					stopChrometer();
				}
				finish();
			}

			/**
			 * Glass models map keys: camera on Glxss acts on the highlight, enter acts like a tap,
			 * and left and right set the highlight. The headset hook accepts only while no channel
			 * exists and is always consumed.
			 */
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (AppComm.loginSettings.deviceModelType!=0) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (AppComm.loginSettings.deviceModelType==0) {
							excuteCancel();
						}
						break;
					case KeyEvent.KEYCODE_CAMERA:
						if (DeviceModelUtil.isModelGlxss()) {
							switch (selectPosition) {
							case 0:
								excuteCancel();
								break;
							case 1:
								excuteOk();
								break;
							}
						}
						return true;
					case KeyEvent.KEYCODE_ENTER:
						if (!DeviceModelUtil.isModelGlxss()||DeviceModelUtil.isModelM300()) {
							 if (okBtnLayout.getVisibility()==View.VISIBLE) {
									if (selectPosition==1) {
										excuteOk();
										}else {
										excuteCancel();
									}
							 }else {
								 excuteCancel();
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						selectionPlus();
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						selectionMinus();
						break;
					}
				}


				switch (keyCode) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
					if (meetingChannel==null) {
						excuteOk();
					}
					return true;
				default:
					return super.onKeyDown(keyCode, event);
				}
			}
		
}
