/*
 * Shows a swipeable series of video pages built from a lesson archive and reads each page's text
 * aloud through the speech manager. onCreate sets up a full-screen window, speech and the pager
 * listener, then loadVideoData has the manager unpack the archive. It then builds three parallel
 * lists, sfpxPageInfos, mMp4ChildView and fragmentArrayList, all indexed by page position. The
 * handler attaches the adapter and, one second later, starts the first page. Vertical drags or
 * D-pad keys toggle setRest on the current fragment, and onDestroy deletes the unpacked directory
 * and clears the speech queue.
 */
package brirorio.helpermax.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.iflytek.cloud.SpeechUtility;
import com.brirorio.helpermax.utils.VideoBrowserManager;
import com.brirorio.helpermaxsdk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.widget.CustomViewPager;
import brirorio.iflytech.FlyTecManager;
import brirorio.videobrowser.Mp4ChildView;
import brirorio.videobrowser.Mp4ViewFragment;
import brirorio.videobrowser.MyAdapter;
import brirorio.wvp.messages.SfpxPageInfo;

public class VideoBrowserActivity extends AppCompatActivity {
	private final String TAG = "VideoBrowserActivity";
	private CustomViewPager pager;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN; lastX2 and lastY2 below hold the latest
	 * ACTION_MOVE, and dispatchTouchEvent compares the two Y values.
	 */
	private int lastX;
	private int lastY;
	private int lastX2;
	private int lastY2;
	/**
	 * Both come from the launching intent; only fileName is passed to upZipFile.
	 */
	private String filePath;
	private String fileName;
	private String[] perms = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET
	};
	private long lastPressBackBtnTime;
	/**
	 * One entry per page, whose pageIndex names the page file and whose speakText is read aloud
	 * when that page is shown.
	 */
	List<SfpxPageInfo> sfpxPageInfos;
	private MyAdapter myAdapter;
	private FragmentManager fragmentManager;
	private List<Fragment> fragmentArrayList;
	/**
	 * Kept in step with fragmentArrayList: getSpeekTextData appends to both once per page info, so
	 * index i in either list is the same page.
	 */
	private List<Mp4ChildView> mMp4ChildView = new ArrayList<>();
	private String path_zip;
	/**
	 * Directory reported by the manager after unpacking; set only in getSpeekTextData and deleted
	 * in vidioDataRelease.
	 */
	private String path;
	private String file_path_zip;
	private VideoBrowserManager mVideoBrowserManager;
	/**
	 * Current pager page, updated in onPageSelected and used by the touch and key handlers to find
	 * the fragment to toggle; starts at 0.
	 */
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_main);
		// The dialog is asynchronous, so loadVideoData still runs below at once; if it finds no
		// pages, onRequestPermissionsResult tries again.
		requestPermissions();
		//语音配置
		StringBuffer param = new StringBuffer();
		param.append("appid=" + getString(R.string.flytec_app_id));
		SpeechUtility.createUtility(this, param.toString());
		mVideoBrowserManager = new VideoBrowserManager(this);

		FlyTecManager.getInstance().init(this, new FlyTecManager.StateCallback() {

			@Override
			public void onWakeUp(int power, String result) {
				LogUtil.d(TAG,result+"");
			}

			@Override
			public void onError(int errorCode, String description) {

			}
		});

		pager = (CustomViewPager) findViewById(R.id.customViewPager);
		pager.setPagerScrollEnabled(true);
		fragmentManager = getSupportFragmentManager();
		fragmentArrayList = new ArrayList<>();
		fileName = getIntent().getStringExtra("fileName");
		filePath = getIntent().getStringExtra("filePath");
		path_zip = Environment.getExternalStorageDirectory() + "/sf";
		file_path_zip = getFilesDir() + "/sfh";
		myAdapter = new MyAdapter(fragmentManager, fragmentArrayList);


		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Stored first so that touch and key handlers act on the newly shown page.
				mPosition = position;
				Mp4ViewFragment h5ContentFragment = (Mp4ViewFragment) fragmentArrayList.get(position);
				Mp4ChildView ch = mMp4ChildView.get(position);
				// With no page infos, selecting a page neither starts playback nor speaks.
				if (sfpxPageInfos == null || sfpxPageInfos.size() == 0){
					//当前页面无语速内容

				}else {
					// The same position indexes all three lists, which getSpeekTextData builds
					// together.
					h5ContentFragment.start(ch.getUrl());
					try {
						SendMsg(sfpxPageInfos.get(position).speakText);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		loadVideoData();
	}

	private void loadVideoData() {
		try {
			// The returned string is shown as a toast; an IOException is only printed, and loading
			// still continues to getSpeekTextData.
			String result = mVideoBrowserManager.upZipFile(path_zip, fileName, file_path_zip);
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
		getSpeekTextData();

		// Message 1 attaches the adapter; with no pages the user only gets a toast.
		if (fragmentArrayList.size() != 0){
			mhandler.sendEmptyMessage(1);
		}else {
			Toast.makeText(this, "没有播放文件", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Message 1 attaches the adapter and selects page 0, then posts message 0 one second later.
	 * Message 0 starts page 0 and speaks its text, because setting item 0 on a fresh adapter does
	 * not change the page and so never calls onPageSelected.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
					if (fragmentArrayList.size() == 0){
						//当前页面无语速内容

					}else {
						Mp4ViewFragment h5ContentFragment = (Mp4ViewFragment) fragmentArrayList.get(0);
						Mp4ChildView ch = mMp4ChildView.get(0);
						h5ContentFragment.start(ch.getFilePath());
						// Safe only because page infos and fragments are appended in pairs, so a
						// non-empty fragment list means sfpxPageInfos has an entry 0.
						SfpxPageInfo spi = sfpxPageInfos.get(0);
						try {
							SendMsg(spi.speakText);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					break;
				case 1:
					myAdapter.setFragments(fragmentArrayList);
					myAdapter.notifyDataSetChanged();
					pager.setAdapter(myAdapter);
					// Keeps one page on each side of the current one alive.
					pager.setOffscreenPageLimit(1);
					if (fragmentArrayList.size() > 0){
						pager.setCurrentItem(0);
						mhandler.sendEmptyMessageDelayed(0,1000);
					}
					break;
			}
		}
	};

	public void getSpeekTextData() {
		try {
			path = mVideoBrowserManager.getZip_path();
			// A null result leaves all lists unchanged, and a FileNotFoundException does too, so
			// no pages are built.
			sfpxPageInfos = mVideoBrowserManager.getSpeekTextData();
			if (sfpxPageInfos!=null)
			for (SfpxPageInfo spi:sfpxPageInfos) {
				// For pageIndex 3 the name is "p3.pg" and the path is path + "/p3.pg"; each pair
				// is passed twice to the constructor.
				Mp4ChildView mcv = new Mp4ChildView("p"+spi.pageIndex+".pg",path+"/p"+spi.pageIndex+".pg",
						"p"+spi.pageIndex+".pg",path+"/p"+spi.pageIndex+".pg");
				mMp4ChildView.add(mcv);
				fragmentArrayList.add(new Mp4ViewFragment());
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the queue first so a previous page's text stops queuing. It splits on ';': "a;b"
	 * queues "a" and "b", while ";" splits to an empty array, so nothing is queued or started.
	 */
	public void SendMsg(String saystring) throws InterruptedException {
		//获取要念的PPT字符串
		if (saystring != null) {
			FlyTecManager.getInstance().clearSpeakQueue();
			String[] resu = saystring.split(";");
			if (resu.length > 0) {
				for (String re: resu) {
					FlyTecManager.getInstance().addSpeakQueue(re);
				}
				FlyTecManager.getInstance().startSpeak(FlyTecManager.getInstance().getLastSpeakQueue(), false, null);
			}
		}
	}

	/**
	 * 安卓6.0以上需要申请权限
	 */
	private void requestPermissions() {
		try {
			// Below API 23 nothing is requested at runtime.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int permission = ActivityCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Only the write permission is checked; if it is missing, the whole set is
				// requested under code 16, matched in onRequestPermissionsResult.
				if (permission != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission so prompt the user
					ActivityCompat.requestPermissions(this,
							new String[]{
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.LOCATION_HARDWARE,
									Manifest.permission.READ_PHONE_STATE,
									Manifest.permission.WRITE_SETTINGS,
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.RECORD_AUDIO,
									Manifest.permission.READ_CONTACTS,
									Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
							},
							16
					);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 权限回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Lists are only ever appended to, so the isEmpty check stops a second load from
		// duplicating every page.
		if (requestCode == 16 && fragmentArrayList.isEmpty()) {
			loadVideoData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				lastX2 = (int) event.getRawX();
				lastY2 = (int) event.getRawY();
				if (fragmentArrayList.size() == 0) break;
				// Compared against the touch-down point on each move: down at y=400 and move to
				// y=330 gives 70 > 50, an upward drag, so setRest(true). Every later move past the
				// threshold repeats the call.
				if ((lastY - lastY2) > 50) {
					// Only reached when at least one fragment exists.
					Mp4ViewFragment h5ContentFragment = ((Mp4ViewFragment) fragmentArrayList.get(mPosition));
					h5ContentFragment.setRest(true);
				}else if ((lastY2 - lastY) > 50){
					Mp4ViewFragment h5ContentFragment = ((Mp4ViewFragment) fragmentArrayList.get(mPosition));
					h5ContentFragment.setRest(false);
				}
				break;
		}
		// The event is always passed on, so the pager still gets its horizontal swipes.
		return super.dispatchTouchEvent(event);
	}

	private long lastExcuteTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Presses within 200 ms of the last handled one go straight to super without updating
		// lastExcuteTime, so held keys act at most once per 200 ms.
		if (System.currentTimeMillis() - lastExcuteTime < 200) return super.onKeyDown(keyCode, event);
		lastExcuteTime = System.currentTimeMillis();
		switch (keyCode){
			case KeyEvent.KEYCODE_DPAD_UP:
				// The D-pad toggle acts only when DeviceModelUtil.isModelSFG_400() returns true.
				if (DeviceModelUtil.isModelSFG_400() && fragmentArrayList.size() > 0) {
					Mp4ViewFragment h5ContentFragment = ((Mp4ViewFragment) fragmentArrayList.get(mPosition));
					h5ContentFragment.setRest(true);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (DeviceModelUtil.isModelSFG_400() && fragmentArrayList.size() > 0){
					Mp4ViewFragment h5ContentFragment2 = ((Mp4ViewFragment) fragmentArrayList.get(mPosition));
					h5ContentFragment2.setRest(false);
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vidioDataRelease();
	}

	/**
	 * Deletes the unzipped directory and clears all page state and the speech queue. path is only
	 * set in getSpeekTextData, so the directory is only deleted when that has run before destroy.
	 */
	public void vidioDataRelease() {
		if (path != null) {
			File file = new File(path);
			FileUtil.deleteDirWihtFile(file);
		}
		mMp4ChildView.clear();
		fragmentArrayList.clear();
		// Called after both lists are cleared so the adapter reports zero pages before the pager's
		// views are removed.
		myAdapter.notifyDataSetChanged();
		pager.removeAllViews();
		if (sfpxPageInfos != null) sfpxPageInfos.clear();
		FlyTecManager.getInstance().stopSpeak();
		FlyTecManager.getInstance().clearSpeakQueue();
	}

	/**
	 * 设置分辨率影响的尺寸
	 */
	private void setDimension() {
		float videoProportion = getVideoProportion(1.7f);
		Resources rs = getResources();
		int screenWidth = rs.getDisplayMetrics().widthPixels;
		int screenHeight = rs.getDisplayMetrics().heightPixels;
		float f = (float) screenHeight / (float) screenWidth;
		ViewGroup.LayoutParams lp = pager.getLayoutParams();
		// Both sides scale by the same factor: with 1.7, a 1080x1920 screen gives a pager of
		// 1836x3264 pixels.
		lp.width = (int) (screenWidth * videoProportion);
		lp.height = (int) (screenHeight * videoProportion);
		pager.setLayoutParams(lp);

	}

	/**
	 * Returns its argument unchanged, so the proportion is whatever the caller passes.
	 */
	private float getVideoProportion(float f) {
		return f;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
