/*
 * Ticket booking screen: sets the select_order layout, then runs the parent's init, then sets the
 * title.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;

import com.torneza.wuyitong.R;

public class SelectLines  extends NavigationBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_order);
		super.init();
		setTitle("车票预定");
	}
	
}
