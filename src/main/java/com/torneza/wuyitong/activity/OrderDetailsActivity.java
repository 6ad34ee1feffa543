/*
 * Shows a single order. onCreate reads the order id from the "data" extra and posts an
 * order-details request along with the logged-in user's id and token. onResponse, for code 20,
 * passes the OrderDetails to updateView, which writes each field into its own text view.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.OrderDetails;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

public class OrderDetailsActivity extends NavigationBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_details);
		super.init();
		this.setTitle("订单详情");
		int orderId = this.getIntent().getIntExtra("data", 0);
		// 0 is the default when the extra is missing, so an absent id shows an error and closes
		// the screen.
		if (orderId == 0) {
			this.msg("提示", "获取定单详情失败！");
			this.back();
		} else {
			int userId = app.getUserVCard().getUserId();
			String token = app.getUserVCard().getToken();
			AbstractApi.GsonRequest req = Api.getOrderDetails(orderId, userId, token);
			this.post(req);
			this.setLoading(true);
		}

	}

	@Override
	public void onResponse(Object data, int requestCode) {
		this.setLoading(false);
		if (requestCode == 20) {
			if (data != null && data instanceof OrderDetails) {
				OrderDetails o = (OrderDetails) data;
				updateView(o);
			} else {
				// Unlike a missing id, a bad response leaves the screen open with empty fields.
				this.msg("提示", "获取定单详情失败！");
			}
		}
	}

	private void updateView(OrderDetails order) {
		v(R.id.order_id, String.valueOf(order.getOrderId()));
		// The start date and departure time are joined by a space.
		v(R.id.order_start_date, order.getStartDate() + " " + order.getGoTime());
		v(R.id.order_bus_info, order.getBusInfo());
		v(R.id.order_price, String.valueOf(order.getPrice()));
		v(R.id.order_start_address, order.getStartPlaceName());
		v(R.id.order_end_address, order.getEndPlaceName());
		v(R.id.order_count, String.valueOf(order.getQuantity()));
		v(R.id.order_status, order.getBuyStatus());
		v(R.id.order_msg, order.getTip());
	}

}
