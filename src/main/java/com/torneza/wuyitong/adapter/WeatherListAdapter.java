/*
 * Backs a list view of weather rows. Callers fill it with add and empty it with clean, and getView
 * binds each Weather's date, temp and win text into a row inflated from weather_item, reusing
 * recycled rows through a ViewHolder kept in the view's tag.
 */
package com.torneza.wuyitong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Weather;

import java.util.LinkedList;

public class WeatherListAdapter extends BaseAdapter {
	private Context context;
	private LinkedList<Weather> list;

	public WeatherListAdapter(Context c) {
		this.context = c;
		list = new LinkedList<Weather>();
	}

	public void clean() {
		list.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Unlike clean, this does not call notifyDataSetChanged, so the caller must call it after a
	 * batch of adds before the list shows them.
	 */
	public void add(Weather m) {
		list.add(m);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			v = View.inflate(context, R.layout.weather_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.weather_icon);
			holder.date = (TextView) v.findViewById(R.id.weather_date);
			holder.temp = (TextView) v.findViewById(R.id.weather_temp);
			holder.win = (TextView) v.findViewById(R.id.weather_fan);

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		// Rows alternate by position parity: positions 0 and 2 get row_0, and 1 and 3 get row_1.
		// This is set on every bind because a recycled row keeps its old background.
		if (position % 2 == 0) {
			v.setBackgroundResource(R.drawable.bg_weather_row_0);
		} else {
			v.setBackgroundResource(R.drawable.bg_weather_row_1);
		}
		Weather t = list.get(position);
		holder.date.setText(t.getDate());
		holder.temp.setText(t.getTemp());
		holder.win.setText(t.getWin());
		return v;
	}

	class ViewHolder {
		public ImageView icon;
		public TextView date;
		public TextView temp;
		public TextView win;
	}
}
