package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.util.Settings;

/**
 * 首页，进入各个功能页面
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 恢复保存的用户
		String vcard = new Settings(this).getString("u_vcard_ex", null);
		if (vcard != null && app.getUserVCard() == null) {
			app.setUserVCard(new Gson().fromJson(vcard, UserVCard.class));
		}
	}

	public void on_goto_ticket_order(View v) {
		app.setMacho(false);
		gotoPage(TicketOrderActivity.class);
	}

	public void on_goto_line_list(View v) {
		app.setMacho(false);
		gotoPage(LineListActivity.class);
	}

	public void on_goto_macho(View v) {
		app.setMacho(true);
		gotoPage(LineListActivity.class);
	}

	public void on_goto_line_intro(View v) {
		Intent i = new Intent(this, LineListActivity.class);
		i.putExtra("is_line", 1);
		next(i);
	}

	public void on_goto_orders(View v) {
		gotoUserPage(OrdersListActivity.class);
	}

	public void on_goto_vcard(View v) {
		gotoUserPage(MyVCardActivity.class);
	}

	public void on_goto_register(View v) {
		gotoPage(RegisterActivity.class);
	}

	public void on_goto_forgot_password(View v) {
		gotoPage(ForgotPasswordActivity.class);
	}

	public void on_goto_balance(View v) {
		gotoPage(BalanceActivity.class);
	}

	public void on_goto_feeback(View v) {
		gotoPage(FeebackActivity.class);
	}

	public void on_goto_advice(View v) {
		gotoPage(AdviceActivity.class);
	}

	public void on_goto_invite(View v) {
		gotoPage(SensSmsActivity.class);
	}

	public void on_goto_notices(View v) {
		gotoPage(NoticeCenterActivity.class);
	}

	public void on_goto_weather(View v) {
		gotoPage(WeatherActivity.class);
	}

	public void on_goto_contracts(View v) {
		gotoPage(ContractDetailsActivity.class);
	}

	public void on_goto_help(View v) {
		gotoPage(HelpActivity.class);
	}

	private void gotoUserPage(Class<?> page) {
		if (app.getUserVCard() == null) {
			msg("请先登录！");
		} else {
			gotoPage(page);
		}
	}

	private void gotoPage(Class<?> page) {
		next(new Intent(this, page));
	}
}
