/*
 * Shows one advertisement's details. onCreate reads the "id" string extra and posts a request for
 * that advert, or shows a message and goes back when there is no id. onResponse then fills the
 * title and time views and renders the advert's HTML content in the WebView.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.AdverDetails;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

public class AdvertisingDetailsActivity extends NavigationBarActivity {

	private TextView title;
	private TextView time;
	private WebView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adverising_details);
		super.init();
		setTitle("");
		title = (TextView) id(R.id.title);
		time = (TextView) id(R.id.time);
		content = (WebView) id(R.id.content);
		// UTF-8 is set as the WebView's default text encoding, matching the encoding passed to
		// loadDataWithBaseURL below.
		content.getSettings().setDefaultTextEncodingName("utf-8");
		String id = getIntent().getStringExtra("id");
		if (id != null) {
			// The extra arrives as a string, so it must parse as a decimal integer; otherwise
			// Integer.valueOf throws NumberFormatException.
			AbstractApi.GsonRequest req = Api.getButtomAdverDetails(Integer.valueOf(id));
			post(req, true);
		} else {
			msg("找不到对应的内容!");
			back();
		}
	}

	@Override
	public void onResponse(Object data, int requestCode) {
		super.onResponse(data, requestCode);
		if (requestCode == 36 && data != null && data instanceof AdverDetails) {
			AdverDetails d = (AdverDetails) data;
			title.setText(d.getTitle());
			time.setText(d.getCreated());
			// Wraps the server content in a body and a div that share one background color and
			// have zero padding, border and margin, so the HTML fills the view without a visible
			// edge.
			String s = "<body style='background:#e1e9ec;padding:0px; border: 0px;outline: none;margin: 0px;'><div style='width:100%;heigth;100%;background:#e1e9ec;padding:0px; border: 0px;outline: none;margin: 0px;'>"+d.getContent()+"</div><body>";
			// With a null base URL the page loads as about:blank, so relative links in the content
			// have no base to resolve against.
			content.loadDataWithBaseURL(null, s, "text/html", "utf-8",null);
		}
	}
}
