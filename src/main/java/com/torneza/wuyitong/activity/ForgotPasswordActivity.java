/*
 * Lets the user reset a forgotten password by phone: on_send_captcha checks the number and posts a
 * code request, and on_reset_password checks the form and posts the reset. A response with request
 * code 4 starts a worker thread that signals timeOutHandler once a second. The handler shows the
 * remaining five minutes on the code button. The startCounting flag is shared by the worker
 * thread, the handler, error handling and onDestroy.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;
import com.torneza.wuyitong.util.Crypt;

public class ForgotPasswordActivity extends NavigationBarActivity {
	/**
	 * Clearing this flag stops TimeOutThread's loop at its next check, at most about a second
	 * later.
	 */
	private boolean startCounting = false;
	private long valideCodeStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgot_password);
		super.init();
		setTitle("找回密码");
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		setLoading(false);
		// Code 4 sets the countdown's start time before the thread starts, so the handler never
		// sees the old value.
		if (requestCode == 4) {
			startCounting = true;
			msg("提示", "您好！找回密码的验证码已经发送到您的手机，请注意查收！");

			valideCodeStartTime = System.currentTimeMillis();
			new Thread(new TimeOutThread()).start();
		} else if (requestCode == 5) {
			msg("提示", "重设密码成功，请记住新密码！");
		}

	}

	@Override
	public void processRequestError(int errorCode, int action, String msg) {
		setLoading(false);
		// The code button is re-enabled only when no countdown is running.
		msg(msg);
		((Button) id(R.id.validate_code_btn)).setEnabled(!startCounting);
	}

	@Override
	protected void onDestroy() {
		startCounting = false; // 离开页面时停止倒计时
		super.onDestroy();
	}

	public void on_reset_password(View v) {
		String phone = v(R.id.reset_password_phone);
		String captcha = v(R.id.reset_password_validate_code);

		String newPassword = v(R.id.reset_new_password_2);
		String newPassword1 = v(R.id.reset_new_password_1);

		// The checks run in order, and only the first failure is shown.
		if (isEmpty(captcha)) {
			msg("信息有误", "请输入正确的验证码！");
		} else if (isEmpty(phone)) {
			msg("信息有误", "请输入正确的手机号码！");
		} else if (newPassword == null || newPassword.trim().equals("")) {
			msg("信息有误", "请输入密码！");
		} else if (!newPassword.equals(newPassword1)) {
			msg("信息有误", "两次输入密码不一样！");
		} else {
			// Only the Crypt.md5 result is sent, never the plain password.
			newPassword = Crypt.md5(newPassword);

			AbstractApi.GsonRequest request = Api.resetPassword(phone, captcha, newPassword);
			post(request);
			setLoading(true);
		}
	}

	public void on_send_captcha(View v) {
		String phone = v(R.id.reset_password_phone);
		if (phone == null || phone.trim().length() != 11) {
			msg("信息有误", "请输入正确的11位手机号码");
		} else {
			// The clicked view stays disabled until an error or the countdown's end re-enables
			// validate_code_btn.
			v.setEnabled(false);
			AbstractApi.GsonRequest request = Api.sendForgotPassword(phone);
			post(request);
			setLoading(true);
		}

	}

	/**
	 * 超时倒计时进程
	 */
	class TimeOutThread implements Runnable {

		@Override
		public void run() {
			while (startCounting) {
				timeOutHandler.sendEmptyMessage(1);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e("RegisterActivity", "thread error", e);
				}
			}
		}
	}

	/**
	 * 倒计时处理
	 */
	private Handler timeOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 5分钟超时
			long t = 300000L - (System.currentTimeMillis() - valideCodeStartTime);
			if (t <= 0) {
				startCounting = false;
				Button btn = (Button) id(R.id.validate_code_btn);
				btn.setEnabled(true);
				btn.setText("获取验证码");
			} else {
				String leftTime = null;
				t = t / 1000;
				// Example: 270 s gives c = 4 and s = 30, shown as "4分30秒". Exactly 60 s falls to
				// the else branch and shows "60秒".
				if (t > 60) {
					long c = t / 60;
					long s = t - c * 60;
					leftTime = c + "分" + s + "秒";
				} else {
					leftTime = t + "秒";
				}
				v(R.id.validate_code_btn, leftTime);
			}
		}
	};
}
