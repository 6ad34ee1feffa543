/*
 * Supplies rows for an Android list of Area records, showing the city, area or place name
 * according to the type fixed at construction. Records are kept in a LinkedList filled by add and
 * addAll and emptied by clear, and has looks for a record by comparing the code that matches the
 * type. getView picks one of two row layouts by the isMacho flag, keeps the row's TextView in its
 * plain tag, and stores position and type under keyed tags.
 */
package com.torneza.wuyitong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Area;

import java.util.LinkedList;
import java.util.List;

public class AreaListAdapter extends BaseAdapter {
	private Context context;
	private LinkedList<Area> data;

	/**
	 * Any value other than 1 or 2 is handled as place, both in has and in getView.
	 */
	private int type;// 1 市, 2 区域, 3 地点
	
	//标记是否使用专用列表项布局
	public boolean isMacho = false;

	public AreaListAdapter(Context ctx, int type, boolean isMacho) {
		super();
		this.context = ctx;
		this.data = new LinkedList<Area>();
		this.type = type;
		this.isMacho = isMacho;
	}

	public void addAll(List<Area> list) {
		this.data.addAll(list);
	}

	public List<Area> getData() {
		return data;
	}

	public int getCount() {
		return this.data.size();
	}

	public void add(Area item) {
		this.data.add(item);
	}

	public void clear() {
		this.data.clear();
	}

	/**
	 * Linear scan that stops at the first match; equals is called on the stored area's code, so
	 * stored codes must be non-null.
	 */
	public boolean has(Area item) {
		boolean isHas = false;
		for (Area area : data) {
			if (type == 1) {
				if (area.getCityCode().equals(item.getCityCode())) {
					isHas = true;
					break;
				}
			} else if (type == 2) {
				if (area.getAreaCode().equals(item.getAreaCode())) {
					isHas = true;
					break;
				}
			} else {
				if (area.getPlaceCode().equals(item.getPlaceCode())) {
					isHas = true;
					break;
				}
			}
		}
		return isHas;
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		// Uses the Area's own id, not the position.
		return this.data.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rv = null;
		TextView item = null;
		Area area = this.data.get(position);

		if (convertView == null) {
			if(this.isMacho){
				rv = View.inflate(this.context, R.layout.machao_area_select_item, null);
			}else{
				rv = View.inflate(this.context, R.layout.area_item, null);
			}
			item = (TextView) rv.findViewById(R.id.select_item_txt);
			// The plain tag caches the TextView for recycled rows; the keyed tags set below use
			// separate keys and do not replace it.
			rv.setTag(item);
		} else {
			rv = convertView;
			item = (TextView) rv.getTag();
		}
		if (type == 1) {
			item.setText(area.getCityName());
		} else if (type == 2) {
			item.setText(area.getAreaName());
		} else {
			item.setText(area.getPlaceName());
		}
		// Background and black text are reset on every bind, recycled rows included.
		rv.setBackgroundResource(0);
		item.setTextColor(Color.BLACK);
		// Lets code holding only the row view recover which entry it shows and which level of list
		// it belongs to.
		rv.setTag(R.string.index, position);
		rv.setTag(R.string.type, type);
		return rv;
	}
}
