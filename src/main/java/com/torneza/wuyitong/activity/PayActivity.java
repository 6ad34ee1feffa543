/*
 * Sets up the payment screen with its layout, navigation bar and title, and posts no requests.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;

import com.torneza.wuyitong.R;

public class PayActivity extends NavigationBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay);
		super.init();
		this.setTitle("支付");
		
	}

}
