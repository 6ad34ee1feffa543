/*
 * Shows one notice, taken from one of three sources. If the intent's "type" is "adv", "data" is
 * parsed as an advertisement and its details are requested by id. Otherwise a "data" notice string
 * is parsed and its details are requested, and with no "data" the push-message title and content
 * held by the App are shown directly. Results arrive in onResponse under code 9 and fill the
 * title, time and HTML content views, while request errors show a message and close the screen.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.app.App;
import com.torneza.wuyitong.model.ButtomAdver;
import com.torneza.wuyitong.model.Notice;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeDetailsActivity extends NavigationBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.notice_details);
		super.init();
		this.setTitle("公告中心");
		String type = this.getIntent().getStringExtra("type");
		String json = this.getIntent().getStringExtra("data");
		// The null check comes first because the extra is absent for ordinary notices.
		if (type != null && type.equals("adv")) {
			this.setTitle("");
			updateAdver(json);
		} else {
			updateNotice(json);
		}

	}

	private void updateAdver(String json) {
		ButtomAdver ba = ButtomAdver.parse(json);
		AbstractApi.GsonRequest req = Api.getNoticeDetails(ba.getId());
		this.post(req);
		this.setLoading(true);

	}

	private void updateNotice(String json) {
		App app = (App) getApplication();
		String title = app.getPushMessageTitle();
		String msg = app.getPushMessageContent();
		if (json != null) {
			Notice nt = Notice.parse(json);
			AbstractApi.GsonRequest req = Api.getNoticeDetails(nt.getId());
			this.post(req);
			this.setLoading(true);
		} else {
			// Only when both push fields are null is there nothing to show; if just one is null,
			// the screen still fills in.
			if (title == null && msg == null) {
				this.msg("提示", "加载信息出错");
				this.back(); return;
			}
			v(R.id.notice_details_title, title);
			// Push messages carry no time, so today's date is shown in yyyy-MM-dd form.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			v(R.id.notice_details_time,
					sf.format(new Date(System.currentTimeMillis())));
			TextView v = (TextView) id(R.id.notice_details_content);
			v.setText(Html.fromHtml(msg));
			// Clearing the push fields means a later open without "data" reports the load error
			// instead of repeating this message.
			app.setPushMessageContent(null);
			app.setPushMessageTitle(null);

		}

	}

	@Override
	protected void processRequestError(int errorCode, int requestCoe, String msg) {
		this.setLoading(false);
		this.msg("提示", "加载信息出错");
		Log.e("NoticeDetailsActivity", msg);
		this.back();
	}

	@Override
	protected void onResponse(Object data, int requestCode) {
		this.setLoading(false);
		if (requestCode == 9) {
			if (data != null) {
				if (data instanceof Notice) {
					Notice n = (Notice) data;
					v(R.id.notice_details_title, n.getTitle());
					v(R.id.notice_details_time, n.getCreated());
					TextView v = (TextView) id(R.id.notice_details_content);
					// The content is HTML and is rendered into styled text, not shown as raw
					// markup.
					v.setText(Html.fromHtml(n.getContent()));
				} else if (data instanceof ButtomAdver) {

				}
			} else {
				// A null result closes the screen, just as a request error does.
				this.msg("提示", "加载信息出错");
				this.back();
			}

		}
	}

}
