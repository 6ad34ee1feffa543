/*
 * Posts a reply to one feedback message. msgId comes from the "data" int extra, or is 0 if the
 * extra is absent. on_save_replay sends the entered text, and a Feeback.Reply response closes the
 * screen.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;
import android.view.View;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Feeback;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

public class FeebackReplayActivity extends NavigationBarActivity {

	private int msgId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feeback_reply);
		super.init();
		setTitle("留言回复");
		msgId = getIntent().getIntExtra("data", 0);
	}

	@Override
	public void onResponse(Object data, int requestCode) {
		super.onResponse(data, requestCode);
		// No request code is checked here, so any Feeback.Reply response closes the screen.
		if (data != null && data instanceof Feeback.Reply) {
			back();
		}
	}

	public void on_save_replay(View v) {
		String s = v(R.id.context);
		// Blank or whitespace-only text shows a prompt and sends nothing.
		if(s == null || s.trim().length() <= 0){
			msg("请输入回复内容！");
		}else{
			AbstractApi.GsonRequest req = Api.feebackReplay(msgId, s);
			post(req,true);
		}
	}  
}
