/*
 * Lists Order objects with the order_item layout, showing the route, the start date and the buy
 * status, and decides for each row whether the return button is shown. Orders come in through add
 * and addAll and are removed through clear. The button's visibility depends first on the buy code
 * and then on whether the departure time has passed. The position is tagged on both the row and
 * the button.
 */
package com.torneza.wuyitong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Order;
import com.umeng.socom.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<Order> data;
    /**
     * Pattern for the start date joined to the departure time by one space. It is used only to
     * tell whether the departure is in the past.
     */
    private SimpleDateFormat dateFormat;

    public OrderListAdapter(Context ctx) {
        context = ctx;
        data = new LinkedList<Order>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    public void addAll(List<Order> all) {
        data.addAll(all);
    }

    public void clear() {
        data.clear();
    }

    public void add(Order o) {
        data.add(o);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int index) {
        return data.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_item, null);
            holder = new ViewHolder();

            holder.rout = (TextView) convertView.findViewById(R.id.order_item_name);
            holder.goTime = (TextView) convertView.findViewById(R.id.order_item_date);
            holder.status = (TextView) convertView.findViewById(R.id.order_item_status);
            holder.returnBtn = (Button) convertView.findViewById(R.id.order_item_action);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Order o = data.get(position);
        holder.rout.setText(o.getRoutName());
        holder.goTime.setText(o.getStartDate());
        holder.status.setText(o.getBuyStatus());
        convertView.setTag(R.string.index, position);
        // The button gets its own position tag, so a handler on the button can find its order
        // without going through the row.
        holder.returnBtn.setTag(R.string.index, position);

        // Only buy codes 1 and 3 show the button. Visibility is set on every call because recycled
        // views keep the previous row's state.
        if (o.getBuy() == 1 || o.getBuy() == 3) {
            holder.returnBtn.setVisibility(View.VISIBLE);
        } else {
            holder.returnBtn.setVisibility(View.INVISIBLE);
        }

        try {
            // 如果过期，隐藏退票按钮
            Date d = dateFormat.parse(o.getStartDate() + " " + o.getGoTime());
            // A departure earlier than the current time hides the button even for codes 1 and 3.
            // If the text does not parse, the error is logged and the visibility set from the buy
            // code stays.
            if (d.compareTo(new Date()) < 0) {
                holder.returnBtn.setVisibility(View.INVISIBLE);
            }
        } catch (ParseException e) {
            Log.e("OrderListAdapter", "error", e);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView rout;
        public TextView goTime;
        public TextView status;
        public Button returnBtn;
    }
}
