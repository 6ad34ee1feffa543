/*
 * Lets a logged-in user send a suggestion. on_submit_advice checks the title and content fields,
 * posts a message request with the user's token and id, and turns loading on. onApiFinishedParse
 * then shows the server's reply in a dialog whose confirm button leaves the screen. A request
 * error turns loading off and shows the server's message instead.
 */
package com.torneza.wuyitong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

public class AdviceActivity extends NavigationBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice);
		super.init();
		setTitle("发表建议");
		UserVCard vcard = app.getUserVCard();
		if(vcard == null){
			msg("提示","请先登录再发表建议！");
			back();
		}
		
	}
	
	/**
	 * Turns off the loading state that on_submit_advice turned on, then shows the server's message
	 * in a titled dialog.
	 */
	@Override
	protected void processRequestError(int errorCode, int requestCode, String msg) {
		setLoading(false);
		msg("错误提示",msg);
	}
	
	@Override
	public void onApiFinishedParse(int requestCode,AbstractApi.GsonResponse response) {
		if(requestCode  == 11){//发送站内消息
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(response.getMsg());
			builder.setTitle("提示");
			builder.setPositiveButton("确认", 
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							back();
							}
			});
			builder.create().show();
		}
	}
	
	public void on_submit_advice(View v){
		String title = v(R.id.advice_title);
		String content = v(R.id.advice_context);
		// Whitespace-only input counts as empty: for example "  " trims to "" and is rejected
		// before any request is sent.
		if(title == null || title.trim().equals("")){
			msg("提示","请输入标题！");
			return ;
		}
		if(content == null || content.trim().equals("")){
			msg("提示","请输入建议的内容！");
			return ;
		}
		UserVCard vc = app.getUserVCard();
		String token = vc.getToken();
		int userId = vc.getUserId();
		AbstractApi.GsonRequest req = Api.sendMessage(token, userId, title, content);
		post(req);
		setLoading(true);
	}
	
	
	
	
}
