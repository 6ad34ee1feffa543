/*
 * Shows either the about page or one help article, chosen by the "index" int extra. Index 4 uses
 * the about layout with the service email, a phone number from resources and the app version, and
 * sends no request. Indexes 1 to 3 fetch help articles 1 to 3, and any other value falls back to
 * article 1. The returned Notice is shown as plain text.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Notice;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

public class ContentActivity extends NavigationBarActivity {

	/**
	 * Default contact values used by on_call and on_email_to; the phone number is replaced from
	 * resources when the about page is shown.
	 */
	private String email = "service@support.example";
	private String phone = "13000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		int index = it.getIntExtra("index", 0);
		if (index == 4) {
			phone = getResources().getString(R.string.agent_phone);
			setContentView(R.layout.about);
			v(R.id.about_email, "服务邮箱:" + email);
			v(R.id.about_phone, "服务电话:" + phone);
			String version = getAppVersionName();
			v(R.id.about_version, "Android版本 V" + version + "版本");
		} else {
			setContentView(R.layout.contenxt_view);
		}
		super.init();

		AbstractApi.GsonRequest req = null;
		switch (index) {
		case 1:
			setTitle("岭南通票务简介");

			id(R.id.content_txt_view).setVisibility(View.VISIBLE);
			id(R.id.content_image_view).setVisibility(View.GONE);
			req = Api.getHelp(1);
			break;
		case 2:
			setTitle("操作指南");
			id(R.id.content_txt_view).setVisibility(View.VISIBLE);
			id(R.id.content_image_view).setVisibility(View.GONE);
			req = Api.getHelp(2);
			break;
		case 3:
			req = Api.getHelp(3);
			id(R.id.content_txt_view).setVisibility(View.VISIBLE);
			id(R.id.content_image_view).setVisibility(View.GONE);
			setTitle("购票须知");
			break;
		case 4:
			setTitle("关于系统");
			break;
		default:
			req = Api.getHelp(1);
			id(R.id.content_txt_view).setVisibility(View.VISIBLE);
			id(R.id.content_image_view).setVisibility(View.GONE);
			setTitle("岭南通票务简介");
			break;
		}
		// Only index 4 leaves req null, so the about page sends no request and never shows
		// loading.
		if (req != null) {
			post(req);
			setLoading(true);
		}
	}

	public void on_call(View v) {
		// ACTION_DIAL only fills the number into the dialer; the user still has to place the call.
		Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
		startActivity(phoneIntent);
	}

	public void on_email_to(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		startActivity(Intent.createChooser(emailIntent, ""));
	}

	@Override
	protected void processRequestError(int errorCode, int requestCode, String msg) {
		msg("系统错误 ", msg);
		setLoading(false);
	}

	@Override
	protected void onResponse(Object data, int requestCode) {
		setLoading(false);
		if (requestCode == 10) {
			if (data != null && data instanceof Notice) {
				Notice notice = (Notice) data;
				// Html.fromHtml followed by toString drops the markup and styling, leaving plain
				// text.
				v(R.id.txt_content, Html.fromHtml(notice.getContent()).toString());
			}else{
				msg("提示","加载信息失败！");
			}
		}
	}

}
