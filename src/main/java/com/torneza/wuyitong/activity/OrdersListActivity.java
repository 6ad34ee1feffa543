/*
 * Shows the signed-in user's orders and lets the user return tickets from one of them. On every
 * start the screen requests all orders (request code 19). The response copies the full list into
 * allOrderList, but the adapter shows only the first three orders, and a load-more button swaps in
 * the rest. Tapping return on a row opens a dialog and stores the row index and the input field in
 * fields. Confirming checks for a count from 1 to 10 and posts a cancel request (code 21), and
 * both its success and its error trigger a reload. If the list request fails, the list is hidden
 * and the error message is shown in its place.
 */
package com.torneza.wuyitong.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.adapter.OrderListAdapter;
import com.torneza.wuyitong.model.Order;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class OrdersListActivity extends NavigationBarActivity implements
		View.OnClickListener {
	private ListView listView;
	private OrderListAdapter orderListAdapter;
	/**
	 * Adapter position of the order whose return dialog is open; on_confirm_return_ticket reads
	 * it, then resets it to -1 after posting.
	 */
	private int currentReturnTicketIndex;
	private Dialog currentConfirmDialog;
	private EditText ticketNumber;
	/**
	 * Full result of the last list response, while the adapter may hold only the first three
	 * entries until load more is pressed.
	 */
	private LinkedList<Order> allOrderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_list);
		super.init();
		this.setTitle("订单管理");
		this.listView = (ListView) id(R.id.order_list);
		orderListAdapter = new OrderListAdapter(this);
		listView.setAdapter(orderListAdapter);
		allOrderList = new LinkedList<Order>();
		// Stays hidden until a list response holds more than three orders.
		this.visibility(R.id.btn_load_more, View.GONE);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every start means the list is fetched again when the user comes back from
		// another screen.
		refresh();
	}

	private void refresh() {
		int userId = app.getUserVCard().getUserId();
		String token = app.getUserVCard().getToken();
		AbstractApi.GsonRequest req = Api.getAllOrders(userId, token);
		this.post(req, true);

	}

	public void on_load_more(View v) {
		// Replaces the three-row preview with every order kept from the last response.
		orderListAdapter.clear();
		orderListAdapter.addAll(allOrderList);
		this.visibility(R.id.btn_load_more, View.GONE);
		orderListAdapter.notifyDataSetChanged();
	}

	public void on_return_ticket(View v) {
		currentReturnTicketIndex = (Integer) v.getTag(R.string.index);
		currentConfirmDialog = new Dialog(this, R.style.dialog);
		View contentView = View.inflate(this, R.layout.confirm_return_ticket,
				null);
		View tipsView = contentView.findViewById(R.id.return_tips);
		tipsView.setVisibility(View.GONE);
		Order order = (Order) orderListAdapter.getItem(currentReturnTicketIndex);
		// The near-departure tip is only checked when getBuy() is 1. If departure is 90 minutes
		// away, dis is 5,400,000 ms, which is under 7,200,000, so the tip shows; a trip that has
		// already left gives a negative dis and the tip stays hidden.
		if (order.getBuy() == 1) {
			String dateTime = order.getStartDate() + " " + order.getGoTime();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d;
			try {
				d = sf.parse(dateTime);
				long dis = d.getTime() - System.currentTimeMillis();
				long twoHours = 7200000;
				if (0 < dis && dis < twoHours)
					tipsView.setVisibility(View.VISIBLE);

			} catch (ParseException e) {
				// If the date text cannot be parsed, the tip stays hidden and the dialog still
				// opens.
				e.printStackTrace();
			}
		}
		currentConfirmDialog.setContentView(contentView);
		currentConfirmDialog.setTitle("请填写退票数量");
		Window dialogWindow = currentConfirmDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		ticketNumber = (EditText) contentView
				.findViewById(R.id.text_ticket_number);
		// Both buttons go to onClick, which picks the action by each button's tag.
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		currentConfirmDialog.show();
	}

	public void on_confirm_return_ticket(View v) {

		String s = ticketNumber.getText().toString();
		int number = 0;
		try {
			// Empty or non-numeric text throws and is caught; the dialog stays open so the user
			// can correct the entry.
			number = Integer.parseInt(s);
		} catch (Exception e) {
			this.msg("请输入有效的票数。");
			return;
		}
		// For example, 0 or 11 is rejected and the dialog stays open.
		if (number < 1 || number > 10) {
			this.msg("只能退1~10张票。");
			return;
		}
		// The order is looked up by the stored position, so the adapter contents must not change
		// while the dialog is open.
		Order o = (Order) orderListAdapter.getItem(currentReturnTicketIndex);
		int userId = app.getUserVCard().getUserId();
		int orderId = o.getOrderId();
		String token = app.getUserVCard().getToken();
		AbstractApi.GsonRequest req = Api.cancelTicket(userId, orderId, token, number);
		this.post(req);
		// Loading is cleared again in onResponse or processRequestError.
		this.setLoading(true);
		currentConfirmDialog.dismiss();
		currentReturnTicketIndex = -1;
		currentConfirmDialog = null;

	}

	public void on_cancel_return_ticket(View v) {
		currentConfirmDialog.dismiss();
		currentConfirmDialog = null;
	}

	@Override
	public void onResponse(Object data, int requestCode) {
		this.setLoading(false);
		this.id(R.id.error_msg).setVisibility(View.GONE);
		this.id(R.id.order_list).setVisibility(View.VISIBLE);

		if (requestCode == 19) {
			if (data != null && data instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<Order> result = (List<Order>) data;
				orderListAdapter.clear();
				allOrderList.clear();
				allOrderList.addAll(result);
				int size = result.size();
				if (size > 0) {
					visibility(R.id.btn_load_more, View.VISIBLE);
					// With 5 orders, allOrderList holds all 5, the adapter shows 3 and the button
					// is visible; with 2 orders, both are shown and the size check below hides the
					// button.
					int count = size > 3 ? 3 : size;
					for (int i = 0; i < count; i++) {
						orderListAdapter.add(result.get(i));
					}
				}
				if (size <= 3) {
					visibility(R.id.btn_load_more, View.GONE);
				}
				orderListAdapter.notifyDataSetChanged();
				// Safe to clear because the orders were already copied into allOrderList by
				// addAll.
				result.clear();
			}
		} else if (requestCode == 21) {
			if (data != null && data instanceof AbstractApi.EmptyGsonResponse) {
				this.msg("提示", ((AbstractApi.EmptyGsonResponse) data).getMsg());
				refresh();
			}
		}
	}

	@Override
	public void processRequestError(int errorCode, int requestCode, String msg) {
		// A failed cancel keeps the list visible and reloads it; any other failure replaces the
		// list with the message.
		if (requestCode == 21) {
			this.msg("提示", msg);
			this.id(R.id.error_msg).setVisibility(View.GONE);
			this.id(R.id.order_list).setVisibility(View.VISIBLE);
			refresh();
		} else {
			TextView v = (TextView) id(R.id.error_msg);
			v.setText(msg);
			v.setVisibility(View.VISIBLE);
			this.id(R.id.order_list).setVisibility(View.GONE);
		}
		this.setLoading(false);

	}

	public void on_go_to_details(View v) {
		Intent i = new Intent(this, OrderDetailsActivity.class);
		int pos = (Integer) v.getTag(R.string.index);
		// Only the order id is passed on, under the key "data".
		i.putExtra("data", ((Order) orderListAdapter.getItem(pos)).getOrderId());
		this.next(i);
	}

	@Override
	public void onClick(View v) {
		// dialog buttons are told apart by their tag
		if ("cancel".equals(v.getTag())) {
			on_cancel_return_ticket(v);
		} else if ("confirm".equals(v.getTag())) {
			on_confirm_return_ticket(v);
		}
	}

}
