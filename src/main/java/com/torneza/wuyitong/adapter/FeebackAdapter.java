/*
 * Backs a list of feedback entries, each with a title, content, submit time and up to four rounds
 * of follow-up content and reply. Entries pile up through add and setData and leave only through
 * clear. getView inflates a feeback_item row, caches its child views in a ViewHolder, then fills
 * the texts; setValue hides each optional section whose text is blank, and the reply time is
 * hidden when the updated value is blank. The reply button carries the entry's id as a keyed tag.
 */
package com.torneza.wuyitong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Feeback;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的反馈列表适配器
 */
public class FeebackAdapter extends BaseAdapter {
	private Context ctx;
	private LinkedList<Feeback> list;
	private View newItemView;

	public FeebackAdapter(Context context) {
		this.ctx = context;
		this.list = new LinkedList<Feeback>();
	}

	public void clear() {
		this.list.clear();
	}

	public void add(Feeback f) {
		this.list.add(f);
	}

	/**
	 * Appends to the current entries; call clear first to replace them.
	 */
	public void setData(List<Feeback> notes) {
		this.list.addAll(notes);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		// Every id is 0, so position is the only way to tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder vh;
		// A fresh row is inflated when nothing is recycled or the recycled view is the one held in
		// newItemView.
		if (convertView == null || convertView == this.newItemView) {
			v = View.inflate(this.ctx, R.layout.feeback_item, null);
			vh = new ViewHolder();
			vh.title = (TextView) v.findViewById(R.id.f_title);
			vh.content = (TextView) v.findViewById(R.id.f_content);
			vh.created = (TextView) v.findViewById(R.id.f_submit_time);
			// Each numbered round has a container layout whose visibility setValue toggles, plus
			// the TextView inside it that receives the text.
			vh.rLayout = v.findViewById(R.id.r);
			vh.reply = (TextView) v.findViewById(R.id.f_replay);
			vh.update = (TextView) v.findViewById(R.id.f_replay_time);
			vh.replayTimeLabel = v.findViewById(R.id.replay_time_label);

			vh.c2Layout = v.findViewById(R.id.f_2);
			vh.content2 = (TextView) v.findViewById(R.id.f_content2);
			vh.r2Layout = v.findViewById(R.id.r_2);
			vh.reply2 = (TextView) v.findViewById(R.id.f_replay2);

			vh.c3Layout = v.findViewById(R.id.f_3);
			vh.content3 = (TextView) v.findViewById(R.id.f_content3);
			vh.r3Layout = v.findViewById(R.id.r_3);
			vh.reply3 = (TextView) v.findViewById(R.id.f_replay3);

			vh.c4Layout = v.findViewById(R.id.f_4);
			vh.content4 = (TextView) v.findViewById(R.id.f_content4);
			vh.r4Layout = v.findViewById(R.id.r_4);
			vh.reply4 = (TextView) v.findViewById(R.id.f_replay4);
			vh.rButton = (Button) v.findViewById(R.id.r_button);
			v.setTag(vh);
		} else {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}

		Feeback fb = this.list.get(position);
		vh.title.setText(fb.getTitle());
		vh.content.setText(fb.getContent());

		vh.created.setText(fb.getCreated());

		// Each pair is shown only if its text is non-blank, so an entry with a reply but no
		// content2 shows the first reply and hides every later section.
		setValue(vh.rLayout, vh.reply, fb.getReply());
		setValue(vh.c2Layout, vh.content2, fb.getContent2());
		setValue(vh.r2Layout, vh.reply2, fb.getReply2());

		setValue(vh.c3Layout, vh.content3, fb.getContent3());
		setValue(vh.r3Layout, vh.reply3, fb.getReply3());

		setValue(vh.c4Layout, vh.content4, fb.getContent4());
		setValue(vh.r4Layout, vh.reply4, fb.getReply4());

		String updated = fb.getUpdated();
		// Stores the feedback id, not the position, so a click handler on the button can tell
		// which entry it belongs to.
		vh.rButton.setTag(R.string.index, fb.getId());
		// A whitespace-only value such as "  " trims to length 0 and counts as blank; INVISIBLE
		// keeps the time's space in the layout, unlike the GONE used by setValue.
		if (updated == null || updated.trim().length() == 0) {
			vh.update.setVisibility(View.INVISIBLE);
			vh.replayTimeLabel.setVisibility(View.INVISIBLE);
		} else {
			vh.update.setVisibility(View.VISIBLE);
			vh.replayTimeLabel.setVisibility(View.VISIBLE);
			vh.update.setText(updated);
		}
		return v;
	}

	/**
	 * Holds the child views found once per inflated row, so binding a recycled row skips every
	 * findViewById.
	 */
	class ViewHolder {
		private TextView title;
		private TextView content;
		@SuppressWarnings("unused")
		private View cLayout;
		private View rLayout;
		private TextView reply;
		private TextView created;
		private TextView update;
		private View replayTimeLabel;

		private TextView content2;
		private TextView reply2;
		private View c2Layout;
		private View r2Layout;

		private TextView content3;
		private TextView reply3;
		private View c3Layout;
		private View r3Layout;

		private TextView content4;
		private TextView reply4;
		private View c4Layout;
		private View r4Layout;
		
		private Button rButton;
	}

	/**
	 * For "ok" the section becomes VISIBLE showing "ok"; for null or " " it becomes GONE and the
	 * old text is left in place but not visible.
	 */
	private void setValue(View layout, TextView contentView, String value) {
		if (value != null && value.trim().length() > 0) {
			layout.setVisibility(View.VISIBLE);
			contentView.setText(value);
		} else {
			layout.setVisibility(View.GONE);
		}
	}
}
