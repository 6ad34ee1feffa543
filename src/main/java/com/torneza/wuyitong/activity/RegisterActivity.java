/*
 * Runs the sign-up screen: it takes a phone number, an SMS captcha, a password, a name, a
 * hometown, a sex and a school status with school and join year, then posts them as one register
 * request. The hometown, school and join year are not typed but picked in SelectActivity and come
 * back through onActivityResult. Asking for a captcha posts a request; a non-null answer for
 * request code 2 starts a background TimeOutThread. That thread ticks timeOutHandler each second
 * to show a five-minute countdown on the captcha button. A non-null answer for request code 3
 * stores the returned card, restarts push and leaves the screen.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.torneza.wuyitong.R;
import com.torneza.wuyitong.app.App;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;
import com.torneza.wuyitong.util.Crypt;
import com.torneza.wuyitong.util.Settings;

/**
 * 注册.
 */
public class RegisterActivity extends NavigationBarActivity {

	/**
	 * Set when the captcha answer arrives; the countdown measures its 300000 ms window from here.
	 */
	private long valideCodeStartTime; // 验证码开始计时时间
	private Button btnGetValideCode;  // 获取验证码按钮
	private EditText editPhone;       // 电话号码编辑框

	private ImageButton imageBtnShowSecret; 	 // 密码编辑框是否显示密码按钮
	private EditText editPassword;   		     // 密码编辑框

	/**
	 * Shared between the UI thread and TimeOutThread: it keeps the ticking loop alive and keeps
	 * the captcha button disabled while true.
	 */
	private boolean startCounting = false;
	private boolean isBoy = true;
	private boolean isInSchool = true;
	/**
	 * These three hold only values picked in SelectActivity; they stay null until picked, which
	 * on_register reports as missing.
	 */
	private String hometown = null;
	private String school = null;
	private String joinYear = null;

	private boolean isShowSecret; // 密码编辑框是否显示密码

	private TextView txtSexGirl;
	private TextView txtSexBoy;
	private TextView txtInSchool;
	private TextView txtNoInSchool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		super.init();
		setTitle("免费注册");

		// 绑定控件
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Only the line number is used, to prefill the phone field.
		tm.getDeviceId();

		String tel = tm.getLine1Number();
		tm.getSimSerialNumber();
		tm.getSubscriberId();

		editPhone = (EditText) id(R.id.reg_phone);
		// Keeps the last 11 characters, so a 14-character number with a "+86" prefix shows only
		// its 11-digit local part; shorter or absent numbers leave the field empty.
		if( tel != null && tel.length() >= 11 ){
			tel = tel.substring(tel.length()  - 11);
			editPhone.setText(tel);
		}
		imageBtnShowSecret = (ImageButton) id(R.id.reg_show_secret);
		editPassword = (EditText) id(R.id.reg_secret);
		btnGetValideCode = ((Button) id(R.id.validate_code_btn));

		txtSexGirl = (TextView) id(R.id.reg_sex_girl);
		txtSexBoy = (TextView) id(R.id.reg_sex_boy);
		txtInSchool = (TextView) id(R.id.reg_in_school);
		txtNoInSchool = (TextView) id(R.id.reg_no_in_school);
		
		// Paints the radio state for the default of being in school before any tap.
		updateInSchool();
	}

	@Override
	public void onResponse(Object data, int requestCode) {
		setLoading(false);
		// Request code 2 is the captcha answer and 3 is the register answer; null data for either
		// falls through to just re-enabling the button.
		if ( requestCode == 2 && data != null) {
			msg("提示", "您好！注册验证码已经发送到您的手机，请注意查收！");
			startCounting = true;
			valideCodeStartTime = System.currentTimeMillis();
			new Thread(new TimeOutThread()).start();
		} else if ( requestCode == 3 && data != null) {
			App app = (App) getApplication();
			app.setUserVCard((UserVCard)data);
			// 保存到用户配置文件
			Settings s = new Settings(this);
			// The card is also saved as its string form under "u_vcard_ex" in the settings store.
			s.set("u_vcard_ex", data.toString());
			
			// 注册百度推送
			PushManager.stopWork(this);
			String apiKey = getMetaValue("api_key");
			PushManager.startWork(this, 0, apiKey);
			
			msg("提示", "恭喜您，注册成功！欢迎使用岭南通票务系统！");
			back();
		}
		// Runs for every answer so a failed captcha request frees the button, while a running
		// countdown keeps it disabled.
		enable(R.id.validate_code_btn, !startCounting);
	}

	@Override
	protected void onDestroy() {
		// Ends the TimeOutThread loop at its next check, so it stops sending ticks to a closed
		// screen.
		startCounting = false; // 离开页面时停止倒计时
		super.onDestroy();
	}

	/**
	 * 倒计时
	 */
	private Handler timeOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Left time is five minutes minus the time since the captcha arrived; with 125000 ms
			// left this gives 125 s, shown as "2分5秒", and 45000 ms shows "45秒".
			long validTime = 300000 - (System.currentTimeMillis() - valideCodeStartTime);
			if( validTime <= 0) {
				// At zero the countdown ends and the button text and enabled state are restored so
				// a new captcha can be asked for.
				startCounting = false;
				btnGetValideCode.setEnabled(true);
				btnGetValideCode.setText("获取验证码");
			} else {
				long leftSecond = validTime / (1000);
				if(leftSecond >= 60) {
					long leftMinute = leftSecond / 60;
					leftSecond = leftSecond - leftMinute * 60;
					btnGetValideCode.setText(leftMinute + "分" + leftSecond + "秒");
				} else {
					btnGetValideCode.setText(leftSecond + "秒");
				}
			}
		}
	};

	@Override
	public void processRequestError(int errorCode, int requestCode, String msg) {
		setLoading(false);
		// Without this the button disabled by on_send_reg_valide_num would stay off after a failed
		// request.
		enable(R.id.validate_code_btn, !startCounting);
		super.processRequestError(errorCode, requestCode, msg);
	}

	/***
	 * 是否显示密码
	 * @param v
	 */
	public void on_show_secret(View v) {
		// Toggles between a plain-text and a masked view of the same password field, with the
		// radio icon showing the state.
		isShowSecret = !isShowSecret;
		if( isShowSecret ) {
			imageBtnShowSecret.setImageResource(R.drawable.icon_radio_on);
			editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			imageBtnShowSecret.setImageResource(R.drawable.icon_radio_off);
			editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * 注册
	 * @param v
	 */
	public void on_register(View v) {
		String phone = v(R.id.reg_phone);
		String captcha  = v(R.id.reg_validate_number);
		String password  = v(R.id.reg_secret);
		String name = v(R.id.reg_name);
		// The server codes are 1 for in school and 2 for not, and 1 for boy and 2 for girl.
		int identity = isInSchool ? 1 : 2;
		int sex = isBoy ? 1 : 2;
		// Checks run in screen order and only the first missing field is reported; school and join
		// year are required only for someone in school.
		if (isEmpty(phone)) {
			msg("信息有误", "请输入正确的电话号码!");
		} else if (isEmpty(captcha)) {
			msg("信息有误", "请输入正确的验证码!");
		} else if (isEmpty(password)) {
			msg("信息有误", "请输入密码!");
		} else if (isEmpty(name)) {
			msg("信息有误", "请输入正确的姓名！");
		} else if (isEmpty(hometown)) {
			msg("信息有误", "请输入正确的籍贯!");
		} else if (isEmpty(school) && isInSchool) {
			msg("信息有误", "请输入正确的学校!");
		} else if (isEmpty(joinYear) && isInSchool) {
			msg("信息有误", "请输入正确的入学年份!");
		} else {
			// 密码加密
			password = Crypt.md5(password);
			// Someone not in school sends an empty school even if one was picked earlier.
			if( !isInSchool ) {
				school = "";
			}
			AbstractApi.GsonRequest req = Api.register(phone, captcha, password, name, hometown, identity, school, joinYear, sex);
			post(req);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes match those passed to next() by on_select_school (1),
		// on_select_hometown (2) and on_select_join_year (3); SelectActivity returns the pick
		// under "data".
		if( resultCode == RESULT_OK ) {
			switch (requestCode) {
			case 1: // 选择了学校
				school = data.getStringExtra("data");
				v(R.id.reg_school_name, school);
				break;
			case 2: // 选择了籍贯
				hometown = data.getStringExtra("data");
				v(R.id.reg_city, hometown);
				break;
			case 3: // 选择了入学年份
				joinYear = data.getStringExtra("data");
				v(R.id.reg_join_year, joinYear);
				break;
			}
		}
	}

	/**
	 * 选择籍贯
	 * @param v
	 */
	public void on_select_hometown(View v) {
		Intent i = new Intent(this, SelectActivity.class);
		i.putExtra("type", SelectActivity.SELECT_TYPE_HOME_TOWN);
		next(i, 2);
	}

	/**
	 * 选择学校
	 * @param v
	 */
	public void on_select_school(View v){
		Intent i = new Intent(this, SelectActivity.class);
		i.putExtra("type", SelectActivity.SELECT_TYPE_SCHOOL);
		next(i, 1);
	}

	/**
	 * 选择入学年份
	 * @param v
	 */
	public void on_select_join_year(View v){
		Intent i = new Intent(this, SelectActivity.class);
		i.putExtra("type", SelectActivity.SELECT_TYPE_YEAR);
		next(i, 3);
	}

	/**
	 * 获取验证码
	 * @param v
	 */
	public void on_send_reg_valide_num(View v) {
		String tmp = editPhone.getText().toString();
		// The trimmed number must be exactly 11 characters; the same trimmed text is what gets
		// sent.
		if (tmp == null || tmp.trim().length() != 11) {
			msg("信息有误", "请输入正确的11位手机号码");
		} else {
			AbstractApi.GsonRequest res = Api.sendRegCaptcha(tmp.trim());
			post(res);
			setLoading(true);
			// The button stays disabled until onResponse or processRequestError re-enables it.
			v.setEnabled(false);
		}
	}
	
	public void on_select_sex_boy(View v){
		isBoy = true;
		updateSexView();
	}
	
	public void on_select_in_school(View v){
		isInSchool = true;
		updateInSchool();
	}
	
	public void on_select_no_in_school(View v){
		isInSchool = false;
		updateInSchool();
	}
	
	private void updateInSchool(){
		if(isInSchool){
			// Switching back to in school shows the earlier pick again, since the field is only
			// cleared on screen and school is kept.
			if( school != null ){
			    v(R.id.reg_school_name, school);
			}
			enable(R.id.reg_school_name, true);
			txtInSchool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
			txtNoInSchool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
		} else {
			v(R.id.reg_school_name, "");
			enable(R.id.reg_school_name, false);
			txtNoInSchool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
			txtInSchool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
		}
	}
	
	private void updateSexView(){
		if( isBoy ){
			txtSexBoy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
			txtSexGirl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
		} else {
			txtSexBoy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
			txtSexGirl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
		}
	}
	
	public void on_select_sex_girl(View v){
		isBoy = false;
		updateSexView();
	}

	/**
	 * Sends one tick right away and then about one per second while startCounting holds; once five
	 * minutes pass it sends a last tick, which the handler turns into the reset, and stops.
	 */
	class TimeOutThread implements Runnable {

		@Override
		public void run() {
			while (startCounting) {
				if (System.currentTimeMillis() - valideCodeStartTime < 300000) {
					timeOutHandler.sendEmptyMessage(1);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("RegisterActivity", "thread error", e);
					}
				} else {
					timeOutHandler.sendEmptyMessage(1);
					break;
				}
			}
		}

	}
}
