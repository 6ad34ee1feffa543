/*
 * Shows the notice list. onCreate sets up the list and adapter, posts the notice-list request and
 * turns on the loading state. onResponse, for request code 8, marks each notice read if its id is
 * among the ids stored locally, hands the list to the adapter, and saves the highest id seen under
 * "m_id". Tapping a row stores that notice's id as read and opens the details screen with the
 * notice's string form.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.adapter.NoticesListAdapter;
import com.torneza.wuyitong.db.SQLHelper;
import com.torneza.wuyitong.model.Notice;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;
import com.torneza.wuyitong.util.Settings;

import java.util.LinkedList;

public class NoticeCenterActivity extends NavigationBarActivity {
	private ListView listView;
	private NoticesListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notices);
		super.init();
		this.setTitle("公告中心");
		this.listView = (ListView) id(R.id.notices_list);
		adapter = new NoticesListAdapter(this);
		listView.setAdapter(adapter);

		AbstractApi.GsonRequest request = Api.getNoticeList();
		this.post(request);
		this.setLoading(true);
	}

	@Override
	protected void onResponse(Object data, int requestCode) {
		this.setLoading(false);
		// Only responses tagged 8 are handled; any other code just clears the loading state.
		if (requestCode == 8) {
			if (data != null && data instanceof LinkedList<?>) {
				@SuppressWarnings("unchecked")
				LinkedList<Notice> list = (LinkedList<Notice>) data;
				SQLHelper db = new SQLHelper(this);
				int[] oldIds = db.getNoticeIds();
				for (Notice n : list) {
					n.setReaded(false);
					// A notice counts as read when its id matches any id saved by
					// on_go_to_details; with oldIds {3, 5}, notice 5 is marked read and notice 7
					// stays unread.
					for (int id : oldIds) {
						if (n.getId() == id)
							n.setReaded(true);
					}

				}
				adapter.add(list);
				adapter.notifyDataSetChanged();
				Settings s = new Settings(this);
				// Starts from the stored maximum, or 0 if none, so the saved value never goes
				// down; with 4 stored and ids 2 and 9, 9 is saved.
				int maxId = s.getInt("m_id", 0);
				for (Notice n : list) {
					if (maxId < n.getId()) {
						maxId = n.getId();
					}
				}
				s.set("m_id", maxId);
				list.clear();

			} else {
				this.msg("提示", "获取最新公告失败！");
				// A bad response closes the screen, whereas processRequestError shows the same
				// message and stays.
				this.back();
			}
		}

	}

	public void on_go_to_details(View v) {
		// The row view carries its Notice under the tag key R.string.value.
		Notice value = (Notice) v.getTag(R.string.value);
		value.setReaded(true);
		adapter.notifyDataSetChanged();
		Intent i = new Intent(this, NoticeDetailsActivity.class);
		SQLHelper db = new SQLHelper(this);
		// Saving the id makes the notice show as read the next time the list loads.
		db.addNoticeId(value.getId());
		i.putExtra("data", value.toString());
		next(i);

	}

	@Override
	protected void processRequestError(int errorCode, int requestCode,
			String msg) {
		this.setLoading(false);
		this.msg("提示", "获取最新公告失败！");
	}

}
