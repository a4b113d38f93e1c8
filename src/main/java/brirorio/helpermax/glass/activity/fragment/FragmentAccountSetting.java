/*
 * Builds a connection-settings form (server address, user name, password and several rows of
 * segmented options) and turns the entries into a QR code. Each option row is a set of TextViews.
 * A click passes through onClick to a change* method, which stores a numeric code in that row's
 * int field and repaints the row so that only the chosen cell uses a selected drawable and white
 * text. onCreateView must run first: it binds every view, fills in the address and user name from
 * AppComm.loginSettings, and applies one default per row. createQR joins the text fields and most
 * int fields with "|" into a CONNECT_SET string, encodes it, and swaps the form scroll view for
 * the QR image view; the two public accessors read and set that same swap.
 */
package brirorio.helpermax.glass.activity.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.helpermax.glass.barcode.ToastUtil;
import brirorio.helpermax.glass.barcode.zxing.encode.EncodingHandler;

public class FragmentAccountSetting extends Fragment implements View.OnClickListener {

	private SharedPreferences sp;

	private ScrollView scrollViewLayout;

	private Button creatQR;
	private ImageView sweepIV;

	private EditText ipEdit;
	private EditText userNameEdit;
	private EditText passwordEdit;

	//分辨率设置
	private TextView videoSettingSuperHigh;
	private TextView videoSettingHigh;
	private TextView videoSettingNormal;
	private TextView videoSettingLow;
	/**
	 * Code for the video row, written into the first option slot of the QR string: 0 high, 1
	 * normal, 2 low, 3 super-high. The initial 1 matches the normal default applied in
	 * onCreateView.
	 */
	private int videoSettingInt = 1;

	//音频增强
	private TextView audioEnhanceHigh;
	private TextView audioEnhanceMiddle;
	private TextView audioEnhanceStandard;
	/**
	 * Code for the enhancement row: 5 high, 3 middle, 1 standard. createQR does not append this
	 * field, so choosing a level only changes this value and how the row looks.
	 */
	private int audioEnhanceInt = 1;

	//音频设置
	private TextView audioSettingHigh;
	private TextView audioSettingLow;
	/**
	 * 0 high, 1 low; written second among the option slots of the QR string.
	 */
	private int audioSettingInt = 0;

	//AR模式
	private TextView arModeOn;
	private TextView arModeOff;
	/**
	 * 0 on, 1 off. The initializer is 0, but onCreateView calls changeArModeOff, so the value is 1
	 * once the view exists.
	 */
	private int arModeInt = 0;

	//自动开启
	private TextView autoStartOn;
	private TextView autoStartOff;
	/**
	 * 0 on, 1 off; written third among the option slots, after the audio code.
	 */
	private int autoStartInt = 0;
	//视频采集编码设置
	private TextView tvMimeTypeAvc;
	private TextView tvMimeTypeHevc;
	/**
	 * 0 AVC, 1 HEVC; the last slot of the QR string.
	 */
	private int mimeTypeInt = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null parent means the container's layout params are not applied to the
		// returned root view.
		View view = inflater.inflate(R.layout.fragment_creat_account_qr,null);

		creatQR=view.findViewById(R.id.creatUserQR);
		creatQR.setOnClickListener(this);

		sweepIV = view.findViewById(R.id.usersweepIV);

		ipEdit =  view.findViewById(R.id.ipEdit);
		passwordEdit =  view.findViewById(R.id.passwordEdit);
		userNameEdit =  view.findViewById(R.id.userNameEdit);

		scrollViewLayout = view.findViewById(R.id.scrollViewLayout);

		// The address and user name are filled in only when a service address exists. The password
		// field is never filled in, so it must be typed before a code can be generated.
		if(AppComm.loginSettings.serviceAddress!=null){
			ipEdit.setText(AppComm.loginSettings.serviceAddress);
			userNameEdit.setText(AppComm.loginSettings.userName);
		}

		videoSettingHigh= view.findViewById(R.id.videoSettingHigh);
		videoSettingNormal= view.findViewById(R.id.videoSettingNormal);
		videoSettingLow= view.findViewById(R.id.videoSettingLow);
		videoSettingSuperHigh= view.findViewById(R.id.videoSettingSuperHigh);
		videoSettingHigh.setOnClickListener(this);
		videoSettingNormal.setOnClickListener(this);
		videoSettingLow.setOnClickListener(this);
		videoSettingSuperHigh.setOnClickListener(this);

		audioEnhanceHigh = view.findViewById(R.id.audioEnhanceHigh);
		audioEnhanceMiddle = view.findViewById(R.id.audioEnhanceMiddle);
		audioEnhanceStandard = view.findViewById(R.id.audioEnhanceStandard);
		audioEnhanceHigh.setOnClickListener(this);
		audioEnhanceMiddle.setOnClickListener(this);
		audioEnhanceStandard.setOnClickListener(this);


		audioSettingHigh= view.findViewById(R.id.audioSettingHigh);
		audioSettingLow= view.findViewById(R.id.audioSettingLow);
		audioSettingHigh.setOnClickListener(this);
		audioSettingLow.setOnClickListener(this);

		autoStartOn = view.findViewById(R.id.autoStartOn);
		autoStartOff = view.findViewById(R.id.autoStartOff);
		autoStartOn.setOnClickListener(this);
		autoStartOff.setOnClickListener(this);

		arModeOn = view.findViewById(R.id.arModeOn);
		arModeOff = view.findViewById(R.id.arModeOff);
		arModeOn.setOnClickListener(this);
		arModeOff.setOnClickListener(this);

		tvMimeTypeAvc = view.findViewById(R.id.tvMimeTypeAvc);
		tvMimeTypeHevc = view.findViewById(R.id.tvMimeTypeHevc);
		tvMimeTypeAvc.setOnClickListener(this);
		tvMimeTypeHevc.setOnClickListener(this);

		// Defaults are applied only after every TextView has been found, because each change
		// method repaints all cells of its row and would hit null fields if called earlier.
		// Result: auto start on, audio high, video normal, AR off, enhancement standard, AVC.
		changeAutoStartOn();
		changeAudioStateHigh();
		changeVideoStateNormal();
		changeArModeOff();
		changeAudioEnhanceStandard();
		changeMimeTypeAvc();

		return view;
	}


	@Override
	public void onClick(View v) {
		// Dispatch is by resource id. An id that matches no branch does nothing.
		int id = v.getId();
		if (id == R.id.creatUserQR) {
			createQR();
		} else if (id == R.id.videoSettingSuperHigh) {
			changeVideoStateSuperHigh();
		} else if (id == R.id.videoSettingHigh) {
			changeVideoStateHigh();
		} else if (id == R.id.videoSettingNormal) {
			changeVideoStateNormal();
		} else if (id == R.id.videoSettingLow) {
			changeVideoStateLow();
		} else if (id == R.id.audioSettingHigh) {
			changeAudioStateHigh();
		} else if (id == R.id.audioSettingLow) {
			changeAudioStateLow();
		} else if (id == R.id.autoStartOn) {
			changeAutoStartOn();
		} else if (id == R.id.autoStartOff) {
			changeAutoStartOff();
		} else if (id == R.id.arModeOn) {
			changeArModeOn();
		} else if (id == R.id.arModeOff) {
			changeArModeOff();
		} else if (id == R.id.audioEnhanceHigh) {
			changeAudioEnhanceHigh();
		} else if (id == R.id.audioEnhanceMiddle) {
			changeAudioEnhanceMiddle();
		} else if (id == R.id.audioEnhanceStandard) {
			changeAudioEnhanceStandard();
		} else if (id == R.id.tvMimeTypeAvc) {
			changeMimeTypeAvc();
		} else if (id == R.id.tvMimeTypeHevc) {
			changeMimeTypeHevc();
		}

	}

	//分辨率改为高清
	private void changeVideoStateHigh() {
		// Each video method resets all four cells, not just the old and new ones, so the row is
		// consistent whatever was selected before. The end cells keep the left and right corner
		// drawables and only swap to their selected variants.
		videoSettingInt = 0;
		videoSettingSuperHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
		videoSettingHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle_selected));
		videoSettingNormal.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
		videoSettingLow.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
		videoSettingSuperHigh.setTextColor(getResources().getColor(R.color.setting_blue));
		videoSettingHigh.setTextColor(getResources().getColor(R.color.white));
		videoSettingNormal.setTextColor(getResources().getColor(R.color.setting_blue));
		videoSettingLow.setTextColor(getResources().getColor(R.color.setting_blue));
	}

	//分辨率改为普通
	private void changeVideoStateNormal() {
		// Normal selected: only the second middle cell gets the selected drawable and white text.
		videoSettingInt = 1;
		videoSettingSuperHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
		videoSettingHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
		videoSettingNormal.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle_selected));
		videoSettingLow.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
		videoSettingSuperHigh.setTextColor(getResources().getColor(R.color.setting_blue));
		videoSettingHigh.setTextColor(getResources().getColor(R.color.setting_blue));
		videoSettingNormal.setTextColor(getResources().getColor(R.color.white));
		videoSettingLow.setTextColor(getResources().getColor(R.color.setting_blue));

	}

	//分辨率改为低分辨率
	private void changeVideoStateLow(){
		// Low selected: the right end cell swaps to corners_setting_right_selected, and both
		// middle cells use the plain middle drawable.
		videoSettingInt = 2;
		videoSettingSuperHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
		videoSettingHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
		videoSettingNormal.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
		videoSettingLow.setBackground(getResources().getDrawable(R.drawable.corners_setting_right_selected));
		videoSettingSuperHigh.setTextColor(getResources().getColor(R.color.setting_blue));
		videoSettingHigh.setTextColor(getResources().getColor(R.color.setting_blue));
		videoSettingNormal.setTextColor(getResources().getColor(R.color.setting_blue));
		videoSettingLow.setTextColor(getResources().getColor(R.color.white));
	}

	//分辨率改为超高清
	private void changeVideoStateSuperHigh(){
		// Super-high is the left end cell, so it is the one that takes the left selected drawable.
		videoSettingInt = 3;
		videoSettingSuperHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_left_selected));
		videoSettingHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
		videoSettingNormal.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
		videoSettingLow.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
		videoSettingSuperHigh.setTextColor(getResources().getColor(R.color.white));
		videoSettingHigh.setTextColor(getResources().getColor(R.color.setting_blue));
		videoSettingNormal.setTextColor(getResources().getColor(R.color.setting_blue));
		videoSettingLow.setTextColor(getResources().getColor(R.color.setting_blue));
	}

	//音频增强改为高
	private void changeAudioEnhanceHigh(){
		// The enhancement row has three cells, and the codes jump 5, 3, 1 rather than counting up
		// like the other rows.
		audioEnhanceInt = 5;
		audioEnhanceHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_left_selected));
		audioEnhanceMiddle.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
		audioEnhanceStandard.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
		audioEnhanceHigh.setTextColor(getResources().getColor(R.color.white));
		audioEnhanceMiddle.setTextColor(getResources().getColor(R.color.setting_blue));
		audioEnhanceStandard.setTextColor(getResources().getColor(R.color.setting_blue));
	}

	//音频增强改为中
	private void changeAudioEnhanceMiddle(){
		audioEnhanceInt = 3;
		audioEnhanceHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
		audioEnhanceMiddle.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle_selected));
		audioEnhanceStandard.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
		audioEnhanceHigh.setTextColor(getResources().getColor(R.color.setting_blue));
		audioEnhanceMiddle.setTextColor(getResources().getColor(R.color.white));
		audioEnhanceStandard.setTextColor(getResources().getColor(R.color.setting_blue));

	}

	//音频增强改为标准
	private void changeAudioEnhanceStandard(){
		audioEnhanceInt = 1;
		audioEnhanceHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
		audioEnhanceMiddle.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
		audioEnhanceStandard.setBackground(getResources().getDrawable(R.drawable.corners_setting_right_selected));
		audioEnhanceHigh.setTextColor(getResources().getColor(R.color.setting_blue));
		audioEnhanceMiddle.setTextColor(getResources().getColor(R.color.setting_blue));
		audioEnhanceStandard.setTextColor(getResources().getColor(R.color.white));

	}

	//音频设置设为高
	private void changeAudioStateHigh(){
		// The two-cell rows follow one pattern: the left cell is the first choice and code 0, the
		// right cell is code 1.
		audioSettingInt = 0;
		audioSettingHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_left_selected));
		audioSettingLow.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
		audioSettingHigh.setTextColor(getResources().getColor(R.color.white));
		audioSettingLow.setTextColor(getResources().getColor(R.color.setting_blue));
	}

	//音频设置设为低
	private void changeAudioStateLow(){
		audioSettingInt = 1;
		audioSettingHigh.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
		audioSettingLow.setBackground(getResources().getDrawable(R.drawable.corners_setting_right_selected));
		audioSettingHigh.setTextColor(getResources().getColor(R.color.setting_blue));
		audioSettingLow.setTextColor(getResources().getColor(R.color.white));
	}

	//自动开启改为开
	private void changeAutoStartOn(){
		// Auto start uses 0 for on, the reverse of a true-equals-1 convention; whoever reads the
		// QR string must expect 0 as on.
		autoStartInt = 0;

		autoStartOn.setBackground(getResources().getDrawable(R.drawable.corners_setting_left_selected));
		autoStartOff.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
		autoStartOn.setTextColor(getResources().getColor(R.color.white));
		autoStartOff.setTextColor(getResources().getColor(R.color.setting_blue));
	}

	//自动开启改为关
	private void changeAutoStartOff(){
		autoStartInt = 1;

		autoStartOn.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
		autoStartOff.setBackground(getResources().getDrawable(R.drawable.corners_setting_right_selected));
		autoStartOn.setTextColor(getResources().getColor(R.color.setting_blue));
		autoStartOff.setTextColor(getResources().getColor(R.color.white));
	}

	//AR模式改为开
	private void changeArModeOn(){
		// The AR row also uses 0 for on and 1 for off.
		arModeInt = 0;

		arModeOn.setBackground(getResources().getDrawable(R.drawable.corners_setting_left_selected));
		arModeOff.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
		arModeOn.setTextColor(getResources().getColor(R.color.white));
		arModeOff.setTextColor(getResources().getColor(R.color.setting_blue));
	}

	//AR模式改为关
	private void changeArModeOff(){
		arModeInt = 1;

		arModeOn.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
		arModeOff.setBackground(getResources().getDrawable(R.drawable.corners_setting_right_selected));
		arModeOn.setTextColor(getResources().getColor(R.color.setting_blue));
		arModeOff.setTextColor(getResources().getColor(R.color.white));
	}


	//视频采集编码格式改为AVC
	private void changeMimeTypeAvc(){
		// AVC is code 0, the default applied in onCreateView.
		mimeTypeInt = 0;

		tvMimeTypeAvc.setBackground(getResources().getDrawable(R.drawable.corners_setting_left_selected));
		tvMimeTypeHevc.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
		tvMimeTypeAvc.setTextColor(getResources().getColor(R.color.white));
		tvMimeTypeHevc.setTextColor(getResources().getColor(R.color.setting_blue));
	}

	//视频采集编码格式改为HEVC
	private void changeMimeTypeHevc(){
		mimeTypeInt = 1;

		tvMimeTypeAvc.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
		tvMimeTypeHevc.setBackground(getResources().getDrawable(R.drawable.corners_setting_right_selected));
		tvMimeTypeAvc.setTextColor(getResources().getColor(R.color.setting_blue));
		tvMimeTypeHevc.setTextColor(getResources().getColor(R.color.white));
	}

	//点击按钮生成二维码
	private void createQR() {
		//切换用户输入界面和二维码界面
		if(scrollViewLayout.getVisibility()==View.GONE){
			// When the form is hidden, the QR screen is showing, so this click only returns to the
			// form. No fields are read and the old bitmap stays in the image view.
			scrollViewLayout.setVisibility(View.VISIBLE);
			sweepIV.setVisibility(View.GONE);
		}else{
			// The image is shown before the fields are checked. If a field is empty, the toast
			// appears while the form stays visible next to the image.
			sweepIV.setVisibility(View.VISIBLE);
			String ip = ipEdit.getText().toString();
			String userName = userNameEdit.getText().toString();
			String password = passwordEdit.getText().toString();

			// Only the length is checked, so a field holding just spaces counts as filled.
			if(ip.length()==0||userName.length()==0||password.length()==0){
				Toast.makeText(getActivity(),
						getResources().getString(R.string.barcode_notify_please_finish_form),
						Toast.LENGTH_SHORT).show();
			}else{
				StringBuilder url = new StringBuilder();
				url.append("CONNECT_SET").append("|");
				url.append(ip).append("|").append(userName).append("|").append(password);

				url.append("|").append(videoSettingInt);
				url.append("|").append(audioSettingInt);
				url.append("|").append(autoStartInt);
				url.append("|").append(arModeInt);
				url.append("|").append(mimeTypeInt);
				try {
					// The string and the size argument 600 go to EncodingHandler. On any exception
					// the image view keeps whatever bitmap it had, and a toast is shown.
					Bitmap qrCode2Bitmap = EncodingHandler.create2Code(url.toString(), 600);
					sweepIV.setImageBitmap(qrCode2Bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShortToast(getActivity(),"未生成二维码");
				}
				// The form is hidden even when encoding failed, which leaves the previous or empty
				// image on screen.
				scrollViewLayout.setVisibility(View.GONE);
			}
		}
	}

	//输入界面不可见时即为二维码界面
	public boolean getBarcodeVisiablity(){
		// Before onCreateView binds the view this field is null, so the method reports false
		// instead of throwing.
		if (scrollViewLayout == null){
			return false;
		}
		// True for GONE or INVISIBLE, meaning the QR screen is the one showing.
		boolean visibility = this.scrollViewLayout.getVisibility() != View.VISIBLE;
		return visibility;
	}

	/**
	 * Unlike the getter, there is no null check here, so this may only be called after
	 * onCreateView has bound both views. true shows the QR image and false shows the form.
	 */
	public void setBarcodeVisiablity(boolean visiablity){
		if (visiablity){
			this.scrollViewLayout.setVisibility(View.GONE);
			this.sweepIV.setVisibility(View.VISIBLE);
		}else {
			this.scrollViewLayout.setVisibility(View.VISIBLE);
			this.sweepIV.setVisibility(View.GONE);
		}
	}

}
