/*
 * Shows Line objects in a ListView with the line_item layout, one row per entry of data, in the
 * order they came through add or addAll. Row views are recycled through a ViewHolder kept as the
 * view's tag.
 */
package com.torneza.wuyitong.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Line;

import java.util.LinkedList;
import java.util.List;

public class LineListAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<Line> data;

    public LineListAdapter(Context ctx) {
        context = ctx;
        data = new LinkedList<Line>();
    }

    public void clear() {
        data.clear();
    }

    public void addAll(List<Line> l) {
        data.addAll(l);
    }

    public void add(Line l) {
        data.add(l);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;

        // A recycled view already carries the ViewHolder set when it was inflated, so only a newly
        // inflated view looks up its TextViews.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.line_item, null);
            holder = new ViewHolder();
            holder.lineIntro = (TextView) view.findViewById(R.id.line_intro);
            holder.lineName = (TextView) view.findViewById(R.id.line_item_name);
            view.setTag(holder);
        }
        Line l = data.get(position);
        // The summary is parsed as HTML, so any markup in it is rendered instead of shown as text.
        holder.lineIntro.setText(Html.fromHtml(l.getSummary()));
        holder.lineName.setText(l.getRoutName());
        // Keeps the row position on the view under R.string.index.
        view.setTag(R.string.index, position);
        return view;
    }

    private class ViewHolder {
        private TextView lineIntro;
        private TextView lineName;
    }
}
