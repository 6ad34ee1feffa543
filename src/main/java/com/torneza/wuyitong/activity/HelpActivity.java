/*
 * Shows the help screen and has four handlers that each open ContentActivity with a fixed "index"
 * extra from 1 to 4, built in gotoContent and passed to next.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torneza.wuyitong.R;

/**
 * 系统帮助相关信息
 */
public class HelpActivity extends NavigationBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		super.init();
		setTitle("系统帮助");
	}

	public void on_goto_about(View v) {
		gotoContent(4);
	}

	public void on_goto_readme(View v) {
		gotoContent(3);
	}

	public void on_goto_guide(View v) {
		gotoContent(2);
	}

	public void on_goto_intro(View v) {
		gotoContent(1);
	}

	/**
	 * Puts the chosen index under the "index" key; for example, on_goto_guide sends 2.
	 */
	private void gotoContent(int index) {
		Intent i = new Intent(this, ContentActivity.class);
		i.putExtra("index", index);
		next(i);
	}
}
