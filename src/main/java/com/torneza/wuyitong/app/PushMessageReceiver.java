/*
 * Turns each pushed message into a start of NoticeDetailsActivity. When the custom content parses
 * as an advert with a positive id, the raw JSON goes along as the "adv" data. Otherwise the title
 * and content are stored on App for the details screen to read.
 */
package com.torneza.wuyitong.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonSyntaxException;
import com.torneza.wuyitong.activity.NoticeDetailsActivity;
import com.torneza.wuyitong.model.ButtomAdver;

/**
 * 接收百度推送的消息，在公告详情中显示；自定义内容为广告 {"id":n} 时显示该广告的公告
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String custom = intent.getStringExtra("custom_content");
		Intent i = new Intent(context, NoticeDetailsActivity.class);
		// A receiver's context is not an activity, so starting one from here needs a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ButtomAdver adver = null;
		try {
			adver = ButtomAdver.parse(custom);
		} catch (JsonSyntaxException e) {
			// 自定义内容不是广告，按普通消息显示
		}
		if (adver != null && adver.getId() > 0) {
			i.putExtra("type", "adv");
			i.putExtra("data", custom);
		} else {
			App app = (App) context.getApplicationContext();
			app.setPushMessageTitle(intent.getStringExtra("title"));
			app.setPushMessageContent(intent.getStringExtra("content"));
		}
		context.startActivity(i);
	}
}
