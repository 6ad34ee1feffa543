/*
 * Shows single Ticket objects with the ticket_item layout: departure time, start and end place,
 * price and remaining seats. Tickets stay in data in the order given to add and addAll. Unlike the
 * other list adapters here, the row id is the ticket's own id. Views are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.torneza.wuyitong.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Ticket;

import java.util.LinkedList;
import java.util.List;

public class TicketListAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<Ticket> data;

    public TicketListAdapter(Context ctx) {
        context = ctx;
        data = new LinkedList<Ticket>();
    }

    public void clear() {
        data.clear();
    }

    public void addAll(List<Ticket> a) {
        data.addAll(a);
    }

    public void add(Ticket t) {
        data.add(t);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the ticket id, widened to long, as the row id.
        return data.get(position).getTicketId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ticket_item, null);
            holder = new ViewHolder();
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.startArea = (TextView) convertView.findViewById(R.id.start_address);
            holder.endArea = (TextView) convertView.findViewById(R.id.end_address);
            holder.price = (TextView) convertView.findViewById(R.id.ticket_price);
            holder.seat = (TextView) convertView.findViewById(R.id.ticket_seat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Ticket t = data.get(position);
        holder.startTime.setText(t.getGoTime());
        holder.startArea.setText(t.getStartPlaceName());
        holder.endArea.setText(t.getEndPlaceName());

        // Price and seat count are wrapped in font tags and rendered by Html.fromHtml so the
        // numbers show in red. For example, 3 seats left becomes "剩<font
        // color='#FF0000'>3</font>票".
        String priceHtml = "￥<font color='#FF0000'>" + t.getPrice() + "</font>";
        String seatHtml = "剩<font color='#FF0000'>" + t.getSeat() + "</font>票";
        holder.price.setText(Html.fromHtml(priceHtml));
        holder.seat.setText(Html.fromHtml(seatHtml));

        // Stores the position under R.string.index on the row view.
        convertView.setTag(R.string.index, position);
        return convertView;
    }

    class ViewHolder {
        public TextView startTime;
        public TextView startArea;
        public TextView endArea;
        public TextView price;
        public TextView seat;
    }
}
