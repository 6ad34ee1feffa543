/*
 * Lists the user's feedback messages, with a form for new feedback in the list header. onResume
 * reloads the list each time the screen becomes visible, or leaves when nobody is logged in.
 * onResponse replaces the adapter's data and hides the header tip, or shows the tip when the list
 * is empty. on_submit_advice posts a new message, and the confirm button of the resulting dialog
 * leaves the screen. on_reply opens the reply screen for the message id stored on the clicked
 * view.
 */
package com.torneza.wuyitong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.adapter.FeebackAdapter;
import com.torneza.wuyitong.app.App;
import com.torneza.wuyitong.model.Feeback;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

import java.util.List;

public class FeebackActivity extends NavigationBarActivity {

	private FeebackAdapter adapter;
	private ListView listView;
	/**
	 * The header holds the title and content inputs and the tip text, so those views are found
	 * through the header rather than the activity layout.
	 */
	private View header;
	private EditText feebackTitle;
	private EditText feebackContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feeback_list);
		super.init();
		setTitle("留言管理");
		listView = (ListView) id(R.id.feeback_list);

		header = View.inflate(this, R.layout.feeback_new_item, null);
		feebackTitle = (EditText) header.findViewById(R.id.advice_title);
		feebackContent = (EditText) header.findViewById(R.id.advice_context);
		// The header is added before setAdapter, which older Android versions require. It sits at
		// list position 0, so smoothScrollToPosition(0) later brings the form back into view.
		listView.addHeaderView(header);
		adapter = new FeebackAdapter(this);
		listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Object data, int requestCode) {
		super.onResponse(data, requestCode);
		if (requestCode == 30 && data != null && data instanceof List) {
			List<Feeback> list = (List<Feeback>) data;
			if (list.size() > 0) {
				header.findViewById(R.id.feeback_tips).setVisibility(View.GONE);
				adapter.clear();
				adapter.setData(list);
				list.clear();
				adapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(0);
			} else {
				header.findViewById(R.id.feeback_tips).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void processRequestError(int errorCode, int requestCode, String msg) {
		// Request errors appear in the header's tip text rather than in a dialog, replacing
		// whatever tip was shown there.
		setLoading(false);
		TextView tv = (TextView) header.findViewById(R.id.feeback_tips);
		tv.setText(msg);
		tv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onApiFinishedParse(int requestCode, AbstractApi.GsonResponse response) {
		if (requestCode == 11) {// 发送站内消息
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(response.getMsg());
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					back();
				}
			});
			builder.create().show();
		}
	}

	public void on_submit_advice(View v) {
		String title = feebackTitle.getText().toString();
		String content = feebackContent.getText().toString();
		if (title == null || title.trim().equals("")) {
			msg("提示", "请输入标题！");
			return;
		}
		if (content == null || content.trim().equals("")) {
			msg("提示", "请输入建议的内容！");
			return;
		}
		UserVCard vc = app.getUserVCard();
		String token = vc.getToken();
		int userId = vc.getUserId();
		AbstractApi.GsonRequest req = Api.sendMessage(token, userId, title, content);
		post(req);
		setLoading(true);
	}

	public void on_reply(View v) {
		// The tag stored under the key R.string.index must hold an Integer; if the tag is missing,
		// unboxing it throws NullPointerException.
		int id = (Integer) v.getTag(R.string.index);
		Intent it = new Intent(this, FeebackReplayActivity.class);
		it.putExtra("data", id);
		next(it);
	}

	@Override
	public void onResume() {
		super.onResume();
		App app = (App) getApplication();
		UserVCard vcard = app.getUserVCard();
		if (vcard == null) {
			msg("提示", "请先登录!");
			back();
		} else {
			int userId = vcard.getUserId();
			String token = vcard.getToken();
			AbstractApi.GsonRequest req = Api.getFeebackList(userId, token);
			post(req, true);
		}
	}
}
