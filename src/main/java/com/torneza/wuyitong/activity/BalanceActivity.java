/*
 * Shows the logged-in user's phone number and balance. onCreate posts a balance request with the
 * session token, or shows a message and goes back when there is no user card or token. onResponse
 * writes the result into the two text views.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.UserBalance;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

public class BalanceActivity extends NavigationBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_balance);
		super.init();
		setTitle("我的余额");
		UserVCard vc = app.getUserVCard();
		if(vc == null){
			msg("请先登录！");
			back();
		}else{
			String token = vc.getToken();
			if(token == null){
				msg("请先登录！");
				back();
			}else{
				AbstractApi.GsonRequest req = Api.getUserBalance(token);
				post(req,true);
			}
		}
		
	}
	
	@Override
	public void onResponse(Object data, int requestCode) {
		super.onResponse(data, requestCode);
		// Responses with any other request code get only the superclass handling.
		if(requestCode  == 37)//用户余额
		{
			UserBalance balance = (UserBalance)data;
			v(R.id.txt_phone, balance.getPhone());
			v(R.id.txt_balance, String.valueOf(balance.getBalance()));
		}
	}
}
