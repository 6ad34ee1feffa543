/*
 * Ticket detail and booking page. onCreate shows the route and date from the intent and requests
 * the ticket by its int extra data; request 38 then fills the fields and keeps the Ticket, and
 * on_order_ticket books it with request 39. The count starts at 1 and changes through
 * SelectActivity's result, and updateTotal recomputes price times count whenever the ticket or the
 * count changes. Booking does nothing until the ticket has arrived, and a successful booking opens
 * PayActivity.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.OrderDetails;
import com.torneza.wuyitong.model.Ticket;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

/**
 * 车票详情及预订
 */
public class TicketDetailActivity extends NavigationBarActivity {

	/**
	 * Null until request 38 answers; both the total and booking wait on it.
	 */
	private Ticket ticket;
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_details);
		super.init();
		setTitle("车票详情");
		Intent i = getIntent();
		v(R.id.text_from_city, i.getStringExtra("from_city"));
		v(R.id.text_to_city, i.getStringExtra("to_city"));
		v(R.id.title_date, i.getStringExtra("date"));
		v(R.id.text_ticket_number, String.valueOf(count));
		// A missing data extra requests ticket id 0.
		AbstractApi.GsonRequest req = Api.getTicketDetails(i.getIntExtra("data", 0));
		post(req, true);
	}

	@Override
	protected void onResponse(Object data, int requestCode) {
		super.onResponse(data, requestCode);
		if (requestCode == 38 && data instanceof Ticket) {
			ticket = (Ticket) data;
			// Replaces the date shown from the intent with the ticket's own start date and time.
			v(R.id.title_date, ticket.getStartDate() + " " + ticket.getGoTime());
			v(R.id.start_time, ticket.getGoTime());
			v(R.id.start_address, ticket.getStartPlaceName());
			v(R.id.end_address, ticket.getEndPlaceName());
			v(R.id.ticket_price, "￥" + ticket.getPrice());
			v(R.id.ticket_seat, "剩" + ticket.getSeat() + "票");
			v(R.id.tiket_detail_notice, ticket.getTip());
			updateTotal();
		} else if (requestCode == 39 && data instanceof OrderDetails) {
			msg("提示", "预订成功！");
			next(new Intent(this, PayActivity.class));
		}
	}

	private void updateTotal() {
		if (ticket != null) {
			// Shows price times count after the ￥ sign, e.g. price 25 and count 3 give 75, in
			// price's own number format.
			v(R.id.total_amount, "￥" + ticket.getPrice() * count);
		}
	}

	/**
	 * 选择订票数量
	 */
	public void on_select_count(View v) {
		Intent i = new Intent(this, SelectActivity.class);
		i.putExtra("type", SelectActivity.SELECT_ORDER_COUNTS);
		next(i, SelectActivity.SELECT_ORDER_COUNTS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == SelectActivity.SELECT_ORDER_COUNTS) {
			// The chosen count arrives as a String extra named data; a non-numeric value makes
			// parseInt throw NumberFormatException.
			count = Integer.parseInt(data.getStringExtra("data"));
			v(R.id.text_ticket_number, String.valueOf(count));
			updateTotal();
		}
	}

	public void on_order_ticket(View v) {
		UserVCard vc = app.getUserVCard();
		if (vc == null) {
			msg("请先登录！");
		} else if (ticket != null) {
			AbstractApi.GsonRequest req = Api.orderTicket(vc.getToken(), vc.getUserId(), ticket.getTicketId(), count);
			post(req, true);
		}
	}
}
