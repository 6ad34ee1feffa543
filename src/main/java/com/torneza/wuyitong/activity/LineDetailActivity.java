/*
 * Shows details of one route: onCreate sets the layout and a default title, then onResume parses
 * the "data" extra as a Line to fill the summary and title.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;
import android.text.Html;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Line;

public class LineDetailActivity extends NavigationBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_details);
		super.init();
		setTitle("路线详情");
	}

	@Override
	public void onResume() {
		// Without this extra, the default title "路线详情" stays and the summary keeps its layout
		// content.
		String json = getIntent().getStringExtra("data");
		if (json != null) {
			Line l = Line.parse(json);
			v(R.id.route_summary, Html.fromHtml(l.getSummary()));
			setTitle(l.getRoutName());
		}
		super.onResume();
	}
}
