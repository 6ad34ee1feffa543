/*
 * Lets the user invite a friend by SMS: the invite text is fetched from the server on open and the
 * number is typed or picked from the device contacts. Sending splits the text into parts and sends
 * each, then listens once for the send result and once for the delivery report. On the first
 * success a logged-in user gets a reward request posted with their token before the screen closes.
 * The isSend flag, reset on each resume, keeps a success from being handled twice.
 */
package com.torneza.wuyitong.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.view.View;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Message;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

import java.util.List;

/**
 * 应用发送短信
 *
 */
public class SensSmsActivity extends NavigationBarActivity {
	
	/**
	 * Set on the first successful send result so later results from the same screen visit are
	 * ignored.
	 */
	private boolean isSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invo_msg);
		super.init();
		setTitle("邀请好友");
		AbstractApi.GsonRequest req = Api.getInvitMessage();
		// The answer comes back in onResponse with request code 25.
		post(req, true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isSend = false;
	}
	
	/**
	 * 选择本机通讯录中的联系人
	 * @param v
	 */
	public void on_pick_contact(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 1);
	}
	
	/***
	 * 发送短信
	 */
	public void on_send_sms(View view) {
		String phone = v(R.id.txt_contact);
		// Only a trimmed length of exactly 11 is accepted, the same rule as sign-up.
		if (phone == null || phone.trim().length() != 11) {
			msg("提示", "请输入邀请人的正确手机号码！");
			return;
		}
		
		String sms = v(R.id.txt_msg);
		if (sms == null || sms.trim().length() == 0) {
			msg("提示", "请输入邀请信息");
			return;
		}
		
		sendSms(phone, sms);
		// The spinner is cleared by the send-result receiver when a result arrives.
		setLoading(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch ( requestCode ) {
			case 1: // 联系人选择返回
				if ( resultCode == RESULT_OK ) {
					// 处理返回的data
					Uri contactData = data.getData();
					Cursor c = managedQuery(contactData, null,null,null, null);
					// The picked contact row is read through getContactPhone, and an empty string
					// goes into the field if it has no mobile number.
					c.moveToFirst();
					String phoneNum = getContactPhone(c);
					v(R.id.txt_contact, phoneNum);
				}
				break;
		}
	}
	
	// 获取联系人电话号码
	private String getContactPhone(Cursor cursor) {
		// A contact with no phone returns "" without querying; otherwise all its phone rows are
		// scanned, and the last mobile-type number found wins.
		int phoneColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String phoneResult = "";
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号码的cursor;
			Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					int index = phones.getColumnIndex(Phone.NUMBER);
					int typeindex = phones.getColumnIndex(Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					switch (phone_type) {
					case Phone.TYPE_MOBILE:
						phoneResult = phoneNumber;
						break;
	
					}
					phones.moveToNext();
				}
			}
			if (!phones.isClosed()) {
				phones.close();
			}
	
		}
		return phoneResult;
	}
	
	@Override
	protected void onResponse(Object data, int requestCode) {
		super.onResponse(data,requestCode);
		if ( requestCode == 25 ) {
			// A missing or wrong-typed answer closes the screen, since there is no invite text to
			// send.
			if( data != null && data instanceof Message ) {
				v(R.id.txt_msg,((Message)data).getContent());
			} else {
				msg("获取邀请信息失败！");
				back();
			}
		}
	}
	
	@Override
	protected void processRequestError(int errorCode, int requestCode, String msg) {
		super.processRequestError(errorCode, requestCode, msg);
	}

	private void sendSms(String phone, String sms) {
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, 
				sentIntent, 0);
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, 
				deliverIntent, 0);
		SmsManager smsManager = SmsManager.getDefault();
		// 拆分短信内容（手机短信长度限制）
		List<String> divideContents = smsManager.divideMessage(sms);
		for (String text : divideContents) {
			smsManager.sendTextMessage(phone, null, text, sentPI,
					deliverPI); // 真正发送短信
		}
		
		// 注册发送短信结果的BroadcastReceiver
		registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver removes itself on the first broadcast, so with a multi-part message
				// only the first part's result is handled.
				SensSmsActivity.this.unregisterReceiver(this); // 每次发送只接收一次结果
				SensSmsActivity.this.setLoading(false);
				if( isSend ) {
					return;
				}
				switch (getResultCode()) {
					case Activity.RESULT_OK: {
						isSend = true;
						// 如果没有登录过系统，系统不加积分
						// 客户端显示积分可以用的信息
						if( SensSmsActivity.this.app.getUserVCard() == null ){
							
							// A user without a saved card gets only a hint and stays on the
							// screen; no reward is posted.
							SensSmsActivity.this.msg("提示", "邀请成功！您还没登录系统，登录您的账号再邀请好友注册可以获得5积分哦！", 1L);
						} else {
							SensSmsActivity.this.msg("提示", "邀请成功，恭喜您获得5积分！邀请更多好友注册可以获得更多积分哦！", 1L);
							// 服务器给与邀请好友积分奖励
							UserVCard vc = SensSmsActivity.this.app.getUserVCard();
							AbstractApi.GsonRequest req = Api.sendInvo(vc.getToken(), 1);
							SensSmsActivity.this.post(req);
							SensSmsActivity.this.back();
						}
						break;
					}
					// Any result other than success, including unnamed codes, shows the failure
					// message.
					default:
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU: {
						SensSmsActivity.this.msg("提示", "发送短信失败！");
						break;
					}
				}
			}
		}, new IntentFilter(SENT_SMS_ACTION));
		
		// 注册接收短信是否已接收的BroadcaseReceiver
		registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The delivery report is only taken and dropped; the receiver removes itself after
				// the first one.
				SensSmsActivity.this.unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED_SMS_ACTION));
		
		
	}
	
	

}
