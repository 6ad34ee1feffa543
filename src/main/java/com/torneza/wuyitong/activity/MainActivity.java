/*
 * Home screen that restores a saved user card, records the device's geocoded address, fills an
 * advert pager and routes to the other pages. onCreate parses the JSON stored under u_vcard_ex
 * into app only when app holds no user yet, then runs updateLocation and posts the advert request.
 * onResponse later turns request 35's list into one clickable image page per advert. The on_goto_*
 * methods take a View in the form of click handlers and open pages through gotoPage; gotoUserPage
 * adds a login check, and some handlers first set app's Macho flag.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.ButtomAdver;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.network.Api;
import com.torneza.wuyitong.network.AsyncImageLoader;
import com.torneza.wuyitong.util.Settings;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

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
		// A user card already held by app is kept; the stored JSON only fills an empty slot.
		if (vcard != null && app.getUserVCard() == null) {
			app.setUserVCard(new Gson().fromJson(vcard, UserVCard.class));
		}
		// Both the location update and the advert request run on every create of this screen.
		updateLocation();
		post(Api.getButtomAdverList());
	}

	/**
	 * 取得当前所在地的地址，天气预报以此为默认城市
	 */
	private void updateLocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Only the network provider's cached fix is used; with no cached fix the method returns
		// and app's stored location is left as it was, not cleared.
		if (l == null) {
			return;
		}
		try {
			List<String> lines = new LinkedList<String>();
			// Asks for at most one result and flattens all its lines, indices 0 through
			// getMaxAddressLineIndex inclusive, into one list; a max index of -1 adds nothing.
			for (Address a : new Geocoder(this).getFromLocation(l.getLatitude(), l.getLongitude(), 1)) {
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					lines.add(a.getAddressLine(i));
				}
			}
			// Clearing happens only after geocoding succeeds, so an IOException keeps the previous
			// location; an empty geocoder result still clears it and adds an empty list.
			app.clearLocation();
			app.addLocation(lines);
		} catch (IOException e) {
			Log.e("MainActivity", "geocoder", e);
		}
	}

	/**
	 * 首页广告：每个广告一页，点击打开广告详情
	 */
	@Override
	protected void onResponse(Object data, int requestCode) {
		super.onResponse(data, requestCode);
		// 35 is the code of Api.getButtomAdverList; each element is cast to ButtomAdver, so any
		// other element type would throw ClassCastException.
		if (requestCode == 35 && data instanceof List) {
			List<ImageView> pages = new LinkedList<ImageView>();
			for (Object o : (List<?>) data) {
				// Final so the click listener below can read this advert's id.
				final ButtomAdver adver = (ButtomAdver) o;
				ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.adver_image, null);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(MainActivity.this, AdvertisingDetailsActivity.class);
						// The id travels as a String extra even though the model holds an int.
						i.putExtra("id", String.valueOf(adver.getId()));
						next(i);
					}
				});
				AsyncImageLoader.load(image, adver.getImage());
				pages.add(image);
			}
			((ViewPager) id(R.id.advertisingPager)).setAdapter(new WelcomeActivity.PagerAdapterEx(pages));
		}
	}

	public void on_goto_ticket_order(View v) {
		// Reset so a true value left in app by on_goto_macho does not carry over.
		app.setMacho(false);
		gotoPage(TicketOrderActivity.class);
	}

	public void on_goto_line_list(View v) {
		app.setMacho(false);
		gotoPage(LineListActivity.class);
	}

	public void on_goto_macho(View v) {
		// Opens the same LineListActivity as on_goto_line_list; only app's Macho flag differs.
		app.setMacho(true);
		gotoPage(LineListActivity.class);
	}

	public void on_goto_line_intro(View v) {
		// Also opens LineListActivity, but marks it with is_line set to 1 and leaves the Macho
		// flag at whatever it was.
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
		// Login is judged only by app holding a user card; without one a message is shown and no
		// page opens.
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
