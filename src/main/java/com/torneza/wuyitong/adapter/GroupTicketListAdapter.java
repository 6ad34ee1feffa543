/*
 * Turns a flat list of Ticket objects into grouped rows for a ListView. add(List, String) parses
 * and sorts the tickets by start date, puts a date title row before each new date, merges tickets
 * that share date, start place and end place into one row, and ends with a footer row. The
 * resulting GroupTicket rows live in data, which getCount, getItem and getView read by position.
 * getView picks one of three layouts from the isTitle and isFooter flags, and keeps the footer
 * view it inflates for getFooter.
 */
package com.torneza.wuyitong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Ticket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class GroupTicketListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows in display order: title rows, merged ticket rows and footer rows. Only add appends to
     * it and only clear empties it.
     */
    private LinkedList<GroupTicket> data;
    /**
     * The last footer view inflated by getView; it is null until a footer row has been rendered.
     */
    private View fotter;
    /**
     * Marker id given to the synthetic footer Ticket so that add(Ticket) can tell it apart from
     * the tickets passed in.
     */
    private static final int FOTTER_TICKET_ID = -110;

    public GroupTicketListAdapter(Context ctx) {
        context = ctx;
        data = new LinkedList<GroupTicket>();
    }

    public View getFooter() {
        return fotter;
    }

    /**
     * One list row. isTitle and isFooter choose the layout, and a plain row collects every
     * departure of one date and route pair.
     */
    public static class GroupTicket {
        public String date;
        public String startPlaceName;
        public String toPlaceName;
        public String goTime;
        public String routName;
        public String timeAndPrice;
        public int ticketId;
        public boolean isTitle;
        public boolean isFooter;
        private String tips;
        private String payOffInfo;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getPayOffInfo() {
            return payOffInfo;
        }

        public void setPayOffInfo(String payOffInfo) {
            this.payOffInfo = payOffInfo;
        }

        /**
         * Merges a ticket into this row. date, the places and ticketId take the latest ticket's
         * values, while timeAndPrice grows as an HTML string: tickets at 08:00 for 20 and 14:30
         * for 25 give "08:00 ￥<font color='#FF0000'>20</font> | 14:30 ￥<font
         * color='#FF0000'>25</font>".
         */
        public void addTicket(Ticket t) {
            date = t.getStartDate();
            toPlaceName = t.getEndPlaceName();
            startPlaceName = t.getStartPlaceName();
            ticketId = t.getTicketId();
            if (timeAndPrice == null) {
                timeAndPrice = t.getGoTime() + " ￥<font color='#FF0000'>" + t.getPrice() + "</font>";
            } else {
                timeAndPrice = timeAndPrice + " | " + t.getGoTime() + " ￥<font color='#FF0000'>" + t.getPrice()
                        + "</font>";
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void add(List<Ticket> tickets, String endPlaceName) throws ParseException {
        int size = tickets.size();
        Ticket t;
        // Strict parsing makes a malformed start date throw ParseException, which leaves the
        // method before any row is added to data.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        sf.setLenient(false);
        for (int i = 0; i < size; i++) {
            t = tickets.get(i);
            t.setEndPlaceName(endPlaceName);
            // timeInSeconds holds the parsed date's getTime() value and is the only key the sort
            // below compares.
            t.timeInSeconds = sf.parse(t.getStartDate()).getTime();
        }

        // Sorts ascending by start date. Collections.sort is stable, so tickets on the same date
        // keep their input order, and that is also the order of their times in the merged row.
        Collections.sort(tickets, new Comparator<Ticket>() {

            @Override
            public int compare(Ticket lhs, Ticket rhs) {
                if (lhs.timeInSeconds < rhs.timeInSeconds) {
                    return -1;
                }
                return lhs.timeInSeconds == rhs.timeInSeconds ? 0 : 1;
            }
        });

        // Because the list is sorted, comparing each ticket's date with the previous one's adds
        // one title row per date in this batch, placed before that date's tickets.
        Ticket previuosTicket = null;
        Ticket footer = new Ticket();
        for (int i = 0; i < size; i++) {
            t = tickets.get(i);
            if (previuosTicket == null) {
                GroupTicket title = wrapTitle(t);
                data.add(title);
            } else if (!previuosTicket.getStartDate().equals(t.getStartDate())) {
                GroupTicket title = wrapTitle(t);
                data.add(title);
            }
            add(t);
            previuosTicket = t;
            // The footer keeps the discount info and tip of the last ticket in sorted order. With
            // an empty list the footer is still added, carrying null values.
            footer.setYhInfo(t.getYhInfo());
            footer.setTip(t.getTip());
        }
        footer.setTicketId(FOTTER_TICKET_ID);
        add(footer);
    }

    /**
     * Builds a header row that shows only the date, with its other text fields set to empty
     * strings.
     */
    private GroupTicket wrapTitle(Ticket t) {
        GroupTicket title = new GroupTicket();
        title.isTitle = true;
        title.date = t.getStartDate();
        title.goTime = "";
        title.routName = "";
        title.startPlaceName = "";
        title.timeAndPrice = "";
        title.toPlaceName = "";
        title.ticketId = 0;
        return title;
    }

    /**
     * Puts a Ticket into data. The footer marker becomes a footer row. Any other ticket joins an
     * existing row with the same date, start place and end place, or starts a new row at the end.
     * Pay-off info and tips are overwritten by each ticket merged in.
     */
    private void add(Ticket t) {
        if (t.getTicketId() == FOTTER_TICKET_ID) {
            GroupTicket gt = new GroupTicket();
            gt.isFooter = true;
            gt.setPayOffInfo(t.getYhInfo());
            gt.setTips(t.getTip());
            data.add(gt);
        } else {
            GroupTicket gt = getOldTicket(t);
            if (gt != null) {
                gt.setPayOffInfo(t.getYhInfo());
                gt.setTips(t.getTip());
                gt.addTicket(t);
            } else {
                gt = new GroupTicket();
                gt.addTicket(t);
                gt.setPayOffInfo(t.getYhInfo());
                gt.setTips(t.getTip());
                data.add(gt);
            }
        }
    }

    /**
     * Scans every row in order and returns the first whose date, start place and end place equal
     * the ticket's, or null when none does.
     */
    private GroupTicket getOldTicket(Ticket t) {
        int size = data.size();
        GroupTicket ticket = null;
        for (int i = 0; i < size; i++) {
            ticket = data.get(i);
            if (ticket.date.equals(t.getStartDate()) && ticket.startPlaceName.equals(t.getStartPlaceName())
                    && ticket.toPlaceName.equals(t.getEndPlaceName())) {
                return ticket;
            }
        }
        return null;
    }

    public void clear() {
        data.clear();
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
        // Every row reports id 0.
        return 0;
    }

    class TitleViewHolder {
        public TextView titleDate;
    }

    class DataViewHolder {
        public TextView startArea;
        public TextView endPlace;
        public TextView priceAndTime;
    }

    private View initTitleView() {
        View finalView = View.inflate(context, R.layout.ticket_item_group_title, null);
        TitleViewHolder titleViewHolder = new TitleViewHolder();
        titleViewHolder.titleDate = (TextView) finalView.findViewById(R.id.title_date);
        finalView.setTag(titleViewHolder);
        return finalView;
    }

    private View initDataView() {
        View finalView = View.inflate(context, R.layout.ticket_item_group, null);
        DataViewHolder dataViewHolder = new DataViewHolder();
        dataViewHolder.startArea = (TextView) finalView.findViewById(R.id.start_area);
        dataViewHolder.endPlace = (TextView) finalView.findViewById(R.id.end_place);
        dataViewHolder.priceAndTime = (TextView) finalView.findViewById(R.id.price_and_time);
        finalView.setTag(dataViewHolder);
        return finalView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupTicket ticket = data.get(position);
        View finalView;
        TitleViewHolder titleViewHolder = null;
        DataViewHolder dataViewHolder = null;
        // The footer is inflated anew on every call and never taken from convertView. It is stored
        // in fotter so that getFooter can return it.
        if (ticket.isFooter) {
            fotter = View.inflate(context, R.layout.ideal_line, null);
            TextView payOffInfo = (TextView) fotter.findViewById(R.id.pay_info);
            TextView tip = (TextView) fotter.findViewById(R.id.tips);

            payOffInfo.setText(ticket.getPayOffInfo());
            tip.setText(ticket.getTips());
            return fotter;
        }
        // Title rows and data rows use different layouts. A recycled view is reused only when its
        // tag holds the matching holder type; otherwise a fresh view is inflated. A recycled
        // footer view carries no holder, so it is replaced as well.
        if (convertView == null) {
            if (ticket.isTitle) {
                finalView = initTitleView();
                titleViewHolder = (TitleViewHolder) finalView.getTag();
            } else {
                finalView = initDataView();
                dataViewHolder = (DataViewHolder) finalView.getTag();
            }
        } else {
            finalView = convertView;
            if (ticket.isTitle) {
                Object obj = convertView.getTag();
                if (obj instanceof TitleViewHolder) {
                    titleViewHolder = (TitleViewHolder) obj;
                } else {
                    finalView = initTitleView();
                    titleViewHolder = (TitleViewHolder) finalView.getTag();
                }
            } else {
                Object obj = convertView.getTag();
                if (obj instanceof DataViewHolder) {
                    dataViewHolder = (DataViewHolder) obj;
                } else {
                    finalView = initDataView();
                    dataViewHolder = (DataViewHolder) finalView.getTag();
                }
            }
        }
        if (ticket.isTitle) {
            titleViewHolder.titleDate.setText("出发日期:" + ticket.date);
        } else {
            dataViewHolder.startArea.setText("始点:" + ticket.startPlaceName);
            dataViewHolder.endPlace.setText("终点:" + ticket.toPlaceName);
            // Html.fromHtml renders the font tags built in addTicket, so the prices show in red.
            dataViewHolder.priceAndTime.setText(Html.fromHtml("班次:" + ticket.timeAndPrice));
        }
        // Stores the row position under the R.string.index key so that code holding the view can
        // find its row.
        finalView.setTag(R.string.index, position);
        return finalView;
    }
}
