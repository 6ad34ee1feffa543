/*
 * Lists Notice titles with the notices_item layout and colours each one by whether it has been
 * read. Items only build up through add(List), since nothing here removes them. Row views are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.torneza.wuyitong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Notice;

import java.util.LinkedList;
import java.util.List;

public class NoticesListAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<Notice> list;

    public NoticesListAdapter(Context ctx) {
        context = ctx;
        list = new LinkedList<Notice>();
    }

    public void add(List<Notice> l) {
        list.addAll(l);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        if (convertView == null) {
            v = View.inflate(context, R.layout.notices_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.notice_text);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        Notice notice = list.get(position);
        // Both branches set a colour because a recycled view keeps the colour of the notice it
        // showed before.
        if (notice.isReaded()) {
            holder.title.setTextColor(context.getResources().getColor(R.color.readed));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.unreaded));
        }
        holder.title.setText(notice.getTitle());
        // Attaches the Notice itself to the row view under R.string.value, so it can be read back
        // from the view.
        v.setTag(R.string.value, notice);
        return v;
    }

    public static class ViewHolder {
        public TextView title;
    }
}
