/*
 * Drives a ticket-booking screen that swaps whole layouts inside one activity rather than starting
 * new activities for each step. currentPage records which layout is showing: the order form (0),
 * the departure picker (1), the destination picker (2), or a list page (3), which is either the
 * route list or the ticket results. currentFromArea, currentToArea and orderDate persist across
 * these swaps. Each layout change re-binds views and labels from those fields. Network requests go
 * out through post(), and their results come back to onResponse, keyed by request code. Once
 * tickets are listed, the same page uses one shared picker list to change the departure area, the
 * arrival area or the date, and each choice re-runs the search.
 */
package com.torneza.wuyitong.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.adapter.AreaListAdapter;
import com.torneza.wuyitong.adapter.LineListAdapter;
import com.torneza.wuyitong.adapter.TicketListAdapter;
import com.torneza.wuyitong.model.Area;
import com.torneza.wuyitong.model.Line;
import com.torneza.wuyitong.model.Ticket;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Also serves as its own date-picker callback, so on_pick_date passes this activity as the
 * listener.
 */
public class LineListActivity extends NavigationBarActivity implements
        DatePickerDialog.OnDateSetListener {
    /**
     * 0 is the order form, 1 picks the departure, 2 picks the destination, and 3 is the route list
     * or ticket list; click handlers branch on this value.
     */
    private int currentPage = 0;
    /**
     * Read from app.isMacho() on every onResume, so the mode can change between visits.
     */
    private boolean isMaChao = false;
    private ListView cityListView;
    private ListView areaListView;

    private ListView listView;
    private ListView machaoSelectCityListView;

    private ListView ticketListView;
    private AreaListAdapter cityListAdapter;
    private AreaListAdapter machoCityListAdapter;

    private LineListAdapter lineListAdapter;
    private AreaListAdapter areaListAdapter;
    private TicketListAdapter ticketListAdapter;

    /**
     * Full area list from the last area response; the city-specific lists are built by filtering
     * this list on city code.
     */
    private List<Area> areaList = new LinkedList<Area>();

    /**
     * Both stay null until set by defaults or a pick; onResume treats a non-null value as a
     * selection it must keep.
     */
    private Area currentFromArea;
    private Area currentToArea;

    /**
     * Held as yyyy-MM-dd; an empty string means the last picked date was rejected, and
     * on_search_tikets then asks for a date.
     */
    private String orderDate;

    /**
     * Which filter the ticket page last opened: 0 is the departure area, 1 the arrival area and 2
     * the date. on_item_select uses it to decide what a tap sets.
     */
    private int currentFilter = 0;

    /**
     * Created on first use in updateFilterView and reused afterwards, so every filter shares one
     * list.
     */
    private AreaListAdapter areaPickerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_order);
        super.init();
        setTitle("车票预定");
        // A fresh create always starts on the order form, unless the is_line extra below switches
        // straight to the route list.
        currentPage = 0;

        cityListAdapter = new AreaListAdapter(this, 1, false);
        areaListAdapter = new AreaListAdapter(this, 2, false);
        machoCityListAdapter = new AreaListAdapter(this, 1, true);

        // 设置默认日期
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Defaults the booking date to today, so a search can run without opening the date picker.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        orderDate = sf.format(c.getTime());
        v(R.id.txt_date, "日期：" + orderDate);

        // 直接进入路线简介
        int isLine = getIntent().getIntExtra("is_line", 0);
        // An is_line extra of 1 opens the route list directly; onResume still runs afterwards.
        if (isLine == 1) {
            changeToLineList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LineListActivity", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed before the early return below, so the mode stays current even when the
        // selections are kept.
        isMaChao = app.isMacho();
        Log.d("LineListActivity", "onResume");
        // After the first resume on either path, both areas are non-null, so later resumes skip
        // the defaults and the area request. This also covers returning from the detail screens.
        if (currentFromArea != null || currentToArea != null) {
            return; // 返回时保留已选的线路
        }
        if (isMaChao) {
            initMaChao();
            setTitle("澳门自由行");
        } else {
            // Leaves the title alone when onCreate has already switched to the route list.
            if (currentPage == 0) {
                setTitle("车票预定");
            }
            // Default route outside Macau mode: Jiangmen to Guangzhou, with every area in each
            // city.
            currentFromArea = new Area();
            currentFromArea.setAreaCode("JM");
            currentFromArea.setAreaName("所有区域");
            currentFromArea.setCityCode("JM");
            currentFromArea.setCityName("江门");

            currentToArea = new Area();
            currentToArea.setAreaCode("GZ");
            currentToArea.setCityCode("GZ");
            currentToArea.setCityName("广州");
            currentToArea.setAreaName("所有区域");

            if (currentFromArea != null) {
                v(R.id.btn_from_location, "出发：" + currentFromArea.getCityName()
                        + " · " + currentFromArea.getAreaName());
            }
            if (currentToArea != null) {
                v(R.id.btn_to_location, "到达：" + currentToArea.getCityName()
                        + " · " + currentToArea.getAreaName());
            }

            // The reply arrives in onResponse under code 15, which fills areaList and the city
            // list.
            setLoading(true);
            AbstractApi.GsonRequest req = Api.getAreaList();
            post(req);
        }
    }

    /**
     * Macau mode uses a fixed list of two cities and never requests the area list. The default
     * route runs from Jiangmen to Macau, and the labels show only the city name.
     */
    private void initMaChao() {
        machoCityListAdapter.clear();
        Area a = new Area();
        a.setAreaCode("JM");
        a.setAreaName("江门");
        a.setCityCode("JM");
        a.setCityName("江门");
        machoCityListAdapter.add(a);

        Area b = new Area();
        b.setAreaCode("AM");
        b.setAreaName("澳门");
        b.setCityCode("AM");
        b.setCityName("澳门");
        machoCityListAdapter.add(b);

        currentFromArea = new Area();
        currentFromArea.setAreaCode("JM");
        currentFromArea.setAreaName("所有区域");
        currentFromArea.setCityCode("JM");
        currentFromArea.setCityName("江门");

        currentToArea = new Area();
        currentToArea.setAreaCode("AM");
        currentToArea.setCityCode("AM");
        currentToArea.setCityName("澳门");
        currentToArea.setAreaName("澳门");

        if (currentFromArea != null) {
            v(R.id.btn_from_location, "出发：" + currentFromArea.getCityName());
        }
        if (currentToArea != null) {
            v(R.id.btn_to_location, "到达：" + currentToArea.getCityName());
        }
    }

    /**
     * Row tap in the Macau picker layout. The row's index tag selects a city, which goes to the
     * departure or the destination depending on which picker page is open.
     */
    public void on_macho_area_selected(View v) {
        int pos = (Integer) v.getTag(R.string.index);
        Area a = (Area) machoCityListAdapter.getItem(pos);
        if (currentPage == 1) {
            currentFromArea = a;
        } else if (currentPage == 2) {
            currentToArea = a;
        }
        changeToPage0();
    }

    @Override
    public void on_left_click(View v) {
        // While a picker or list page is showing, back returns to the order form instead of
        // running the base behaviour.
        if (currentPage != 0) {
            changeToPage0();
        } else {
            super.on_left_click(v);
        }
    }

    /**
     * Resets all three filter cursors and arrows, then marks the requested pair. Passing (0, 0)
     * closes the filters and shows the ticket list again. For a non-zero cursor id, it refills the
     * shared picker list with areas or with dates.
     */
    private void updateFilterView(int currentCursorId, int currentIndicatorId) {
        // Resets everything first, so at most one cursor is visible and one arrow points up.
        id(R.id.start_erea_cursor).setVisibility(View.GONE);
        ((ImageView) id(R.id.start_erea_indicator)).setImageResource(R.drawable.down);

        id(R.id.end_area_cursor).setVisibility(View.GONE);
        ((ImageView) id(R.id.end_area_indicator)).setImageResource(R.drawable.down);

        id(R.id.end_place_cursor).setVisibility(View.GONE);
        ((ImageView) id(R.id.end_place_indicator)).setImageResource(R.drawable.down);

        if (currentCursorId > 0) {
            id(currentCursorId).setVisibility(View.VISIBLE);
        }

        if (currentIndicatorId > 0) {
            ((ImageView) id(currentIndicatorId)).setImageResource(R.drawable.up);
        }

        // Any open filter replaces the ticket list in the same space, so only one of the two lists
        // is visible.
        if (currentCursorId == 0 && currentIndicatorId == 0) {
            id(R.id.ticket_list).setVisibility(View.VISIBLE);
            id(R.id.filter_list).setVisibility(View.GONE);
        } else {
            id(R.id.ticket_list).setVisibility(View.GONE);
            id(R.id.filter_list).setVisibility(View.VISIBLE);
        }

        // Cleared on every call, so a closed filter leaves the picker empty and an open one never
        // keeps entries from the previous filter.
        if (areaPickerListAdapter == null) {
            areaPickerListAdapter = new AreaListAdapter(this, 2,
                    false);
        } else {
            areaPickerListAdapter.clear();
        }

        ListView pickerListView = (ListView) id(R.id.filter_list);
        pickerListView.setAdapter(areaPickerListAdapter);
        areaPickerListAdapter.notifyDataSetChanged();

        // 开始区域筛选
        if (currentCursorId == R.id.start_erea_cursor) {
            // In Macau mode the picker offers the two fixed cities. Otherwise it offers only areas
            // whose city code matches the current departure city.
            if (isMaChao) {
                List<Area> tmpList = machoCityListAdapter.getData();
                for (Area a : tmpList) {
                    areaPickerListAdapter.add(a);
                }
            } else {
                for (Area a : areaList) {
                    if (a.getCityCode().equals(currentFromArea.getCityCode())) {
                        areaPickerListAdapter.add(a);
                    }
                }
            }

            areaPickerListAdapter.notifyDataSetChanged();

        } else if (currentCursorId == R.id.end_area_cursor) {
            if (isMaChao) {
                List<Area> tmpList = machoCityListAdapter.getData();
                for (Area a : tmpList) {
                    areaPickerListAdapter.add(a);
                }
            } else {
                // Same city filter as the departure branch, keyed on the destination's city code.
                for (Area a : areaList) {
                    if (a.getCityCode().equals(currentToArea.getCityCode())) {
                        areaPickerListAdapter.add(a);
                    }
                }
            }
        } else if (currentCursorId == R.id.end_place_cursor) {
            // 显示15天的日期
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd  E");

            // Builds 15 entries starting today. The first three names get today, tomorrow and
            // day-after-tomorrow labels; later ones add the weekday. areaCode carries the plain
            // yyyy-MM-dd string, which on_item_select copies into orderDate.
            for (int i = 0; i < 15; i++) {
                Date d = c.getTime();
                Area a = new Area();
                a.setAreaCode(sf.format(d));

                if (i == 0) {
                    a.setAreaName(sf.format(d) + "  今天");
                } else if (i == 1) {
                    a.setAreaName(sf.format(d) + "  明天");
                } else if (i == 2) {
                    a.setAreaName(sf.format(d) + " 后天");
                } else {
                    a.setAreaName(sf2.format(d));
                }

                areaPickerListAdapter.add(a);
                // Advances one calendar day per entry, so the list ends 14 days after today.
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        areaPickerListAdapter.notifyDataSetChanged();

    }

    /**
     * The row's index tag locates the ticket. The detail screen receives that ticket's id, plus
     * the current date and both city names.
     */
    public void on_ticket_details(View v) {
        Intent i = new Intent(this, TicketDetailActivity.class);
        int index = (Integer) v.getTag(R.string.index);
        i.putExtra("data", ((Ticket) ticketListAdapter.getItem(index)).getTicketId());
        i.putExtra("date", orderDate);
        i.putExtra("from_city", currentFromArea.getCityName());
        i.putExtra("to_city", currentToArea.getCityName());
        next(i);
    }

    public void on_show_end_erea_filter(View v) {
        if (!isMaChao) {
            // Tapping the same filter while its cursor is visible closes it; any other tap opens
            // this filter. Macau mode ignores area filters.
            if (currentFilter == 1 && id(R.id.end_area_cursor).getVisibility() == View.VISIBLE) {
                updateFilterView(0, 0);
            } else {
                currentFilter = 1;
                updateFilterView(R.id.end_area_cursor, R.id.end_area_indicator);
            }
        }
    }

    public void on_show_start_erea_filter(View v) {
        if (!isMaChao) {
            if (currentFilter == 0 && id(R.id.start_erea_cursor).getVisibility() == View.VISIBLE) {
                updateFilterView(0, 0);
            } else {
                currentFilter = 0;
                updateFilterView(R.id.start_erea_cursor, R.id.start_erea_indicator);
            }
        }
    }

    public void on_show_end_place_picker(View v) {
        on_show_date_picker(v);
    }

    public void on_show_date_picker(View v) {
        // Same open/close toggle as the area filters, but it also works in Macau mode.
        if (currentFilter == 2 && id(R.id.end_place_cursor).getVisibility() == View.VISIBLE) {
            updateFilterView(0, 0);
        } else {
            currentFilter = 2;
            updateFilterView(R.id.end_place_cursor, R.id.end_place_indicator);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Object data, int requestCode) {
        // Clears the loading state first, so it is cleared even when a branch below ignores the
        // data.
        setLoading(false);

        // 加载线路信息
        if (requestCode == 14) {
            if (data != null && data instanceof List) {
                List<Line> list = (List<Line>) data;
                // The route list is replaced rather than appended to.
                lineListAdapter.clear();
                lineListAdapter.addAll(list);
                lineListAdapter.notifyDataSetChanged();
                list.clear();
            } else {
                msg("提示", "加载路线列表出错！");
            }

            // 加载城市和区域数据
        } else if (requestCode == 15) {
            if (data != null && data instanceof List<?>) {
                areaList = (List<Area>) data;
                // Adds to the city list only the areas whose has() check reports no match. The
                // area panel is filtered later from areaList.
                for (Area a : areaList) {
                    if (!cityListAdapter.has(a)) {
                        cityListAdapter.add(a);
                    }
                }
                cityListAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 16) {
            // Appends the received tickets. on_search_tikets clears the adapter before each new
            // search.
            if (data != null && data instanceof List<?>) {
                List<Ticket> tiketsList = (List<Ticket>) data;
                ticketListAdapter.addAll(tiketsList);
                ticketListAdapter.notifyDataSetChanged();
                tiketsList.clear();
            }

        } else if (requestCode == 22) {
            // Handled the same way as code 16: the tickets are appended to the current list.
            if (data != null && data instanceof List<?>) {
                List<Ticket> tiketsList = (List<Ticket>) data;
                ticketListAdapter.addAll(tiketsList);
                ticketListAdapter.notifyDataSetChanged();
                tiketsList.clear();
            }

        }
    }

    @Override
    public void processHttpResponse(int requestCode, String result) {
        // Stops the loading state and shows the response text as an error message.
        setLoading(false);
        msg("错误提示", result);
    }

    public void changeToLineList() {
        // Shares page number 3 with the ticket list, so back also returns from the route list to
        // the order form.
        currentPage = 3;
        setContentView(R.layout.line_list);
        super.init();
        setTitle("路线简介");
        listView = (ListView) id(R.id.line_list);
        // The route request is sent only when the adapter is first created; later visits reuse the
        // routes already loaded.
        if (lineListAdapter == null) {
            lineListAdapter = new LineListAdapter(this);
            AbstractApi.GsonRequest req = Api.getLineIntro();
            post(req);
            setLoading(true);
        }
        listView.setAdapter(lineListAdapter);
        lineListAdapter.notifyDataSetChanged();
    }

    private void changeToPage0() {
        // Resets the page, because on_item_select and selectNormalSearchArea branch on
        // currentPage.
        currentPage = 0;
        // The layout is rebuilt, so every label is written again from the saved fields.
        setContentView(R.layout.select_order);
        super.init();
        v(R.id.txt_date, "日期：" + orderDate);
        if (isMaChao) {
            setTitle("澳门自由行");
            if (currentFromArea != null) {
                v(R.id.btn_from_location, "出发：" + currentFromArea.getCityName());
            }

            if (currentToArea != null) {
                v(R.id.btn_to_location, "到达：" + currentToArea.getCityName());
            }
        } else {
            setTitle("车票预定");
            if (currentFromArea != null) {
                v(R.id.btn_from_location, "出发：" + currentFromArea.getCityName()
                        + " · " + currentFromArea.getAreaName());
            }
            if (currentToArea != null) {
                v(R.id.btn_to_location, "到达：" + currentToArea.getCityName()
                        + " · " + currentToArea.getAreaName());
            }
        }
    }

    public void on_pick_from_address(View v) {
        // Page 1 makes later area and city taps assign the departure.
        currentPage = 1;
        // Macau mode shows one list of the fixed cities. Otherwise a two-pane layout shows cities
        // on one side and that city's areas on the other.
        if (isMaChao) {
            setContentView(R.layout.machao_area_list);
            super.init();
            setTitle("出发地");
            cityListView = (ListView) id(R.id.city_list);
            cityListView.setAdapter(machoCityListAdapter);
            machoCityListAdapter.notifyDataSetChanged();

        } else {
            setContentView(R.layout.select_from_address);
            super.init();
            setTitle("出发地");
            cityListView = (ListView) findViewById(R.id.city_list);
            areaListView = (ListView) findViewById(R.id.area_list);
            cityListView.setAdapter(cityListAdapter);
            areaListView.setAdapter(areaListAdapter);
            cityListAdapter.notifyDataSetChanged();
            areaListAdapter.notifyDataSetChanged();
        }
        v(R.id.pick_notes, "点击左侧选择出发城市，右侧选择上车区域");
    }

    private void selectNormalCityArea() {
        if (currentPage == 1) {
            // Stays on the picker until an area is chosen. Picking a city clears the current
            // selection, as selectNormalSearchArea shows.
            if (currentFromArea == null) {
                msg("提示", "请选择上车区域！");
            } else {
                changeToPage0();
            }
        } else if (currentPage == 2) {
            if (currentToArea == null) {
                msg("提示", "请选择下车区域！");
            } else {
                changeToPage0();
            }
        } else if (currentPage == 3) {
            changeToPage0();
        }
    }

    public void on_selected_area(View v) {
        selectNormalCityArea();
    }

    public void on_picke_to_address(View v) {
        // Page 2 makes later taps assign the destination.
        currentPage = 2;
        if (isMaChao) {
            setContentView(R.layout.machao_area_list);
            super.init();
            setTitle("目的地");
            currentPage = 2;
            cityListView = (ListView) findViewById(R.id.city_list);
            cityListView.setAdapter(machoCityListAdapter);
            cityListAdapter.notifyDataSetChanged();
        } else {
            setContentView(R.layout.select_from_address);
            super.init();
            setTitle("目的地");
            cityListView = (ListView) findViewById(R.id.city_list);
            areaListView = (ListView) findViewById(R.id.area_list);
            cityListView.setAdapter(cityListAdapter);
            areaListView.setAdapter(areaListAdapter);
            cityListAdapter.notifyDataSetChanged();
            areaListAdapter.notifyDataSetChanged();
        }

        v(R.id.pick_notes, "点击左侧选择出发城市，右侧选择下车区域");
    }

    public void on_pick_date(View v) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        dialog.show();
    }

    /**
     * The detail screen receives the tapped route as its toString() text.
     */
    public void on_go_to_details(View v) {
        int pos = (Integer) v.getTag(R.string.index);
        Intent i = new Intent(this, LineDetailActivity.class);
        i.putExtra("data", ((Line) lineListAdapter.getItem(pos)).toString());
        next(i);
    }

    public void on_go_to_line_intro(View v) {
        changeToLineList();
    }

    private void selectNormalSearchArea(View v) {
        // Each row carries a type tag, where 1 marks a city row, and an index tag giving its
        // adapter position.
        boolean isCity = (Integer) v.getTag(R.string.type) == 1;
        int pos = (Integer) v.getTag(R.string.index);

        // 取消选中状态
        int size = isCity ? cityListAdapter.getCount() : areaListAdapter
                .getCount();
        ListView tmpListView = isCity ? cityListView : areaListView;
        View itemView;
        // Only rows currently on screen have child views, so the null check skips any position
        // without one.
        for (int i = 0; i < size; i++) {
            itemView = tmpListView.getChildAt(i);
            if (itemView != null) {
                itemView.setBackgroundResource(0);
                ((TextView) itemView.findViewById(R.id.select_item_txt))
                        .setTextColor(Color.BLACK);
            }
        }

        // 设置当前背景
        v.setBackgroundResource(R.drawable.city_selected);
        ((TextView) v.findViewById(R.id.select_item_txt))
                .setTextColor(Color.WHITE);

        // A city tap refills the area panel with that city's areas from areaList. An area tap
        // records the area as departure or destination, depending on the page.
        if (isCity) {
            Area city = (Area) cityListAdapter.getItem(pos);
            areaListAdapter.clear();
            for (Area a : areaList) {
                if (a.getCityCode().equals(city.getCityCode())) {
                    areaListAdapter.add(a);
                }
            }
            areaListAdapter.notifyDataSetChanged();

        } else {
            // 记录当前选中的区域
            if (currentPage == 1) {
                currentFromArea = (Area) areaListAdapter.getItem(pos);
            } else if (currentPage == 2) {
                currentToArea = (Area) areaListAdapter.getItem(pos);
            }
        }

        if (isCity) {
            // A new city invalidates the earlier area, so the selection for the open page becomes
            // null until an area is tapped. Example: picking a city on page 1 and then confirming
            // shows the "choose boarding area" prompt.
            if (currentPage == 2) {
                currentToArea = null;
            } else if (currentPage == 1) {
                currentFromArea = null;
            }
            // 重置区块视图
            size = areaListAdapter.getCount();
            for (int i = 0; i < size; i++) {
                itemView = areaListView.getChildAt(i);
                if (itemView != null) {
                    itemView.setBackgroundResource(0);
                    ((TextView) itemView.findViewById(R.id.select_item_txt))
                            .setTextColor(Color.BLACK);
                }
            }
        }
    }

    private void selectSearchArea(View v) {
        selectNormalSearchArea(v);
    }

    public void on_item_select(View v) {
        int index = (Integer) v.getTag(R.string.index);
        // On the ticket page, a tap picks from the shared filter list, and currentFilter decides
        // whether it sets the departure area, the arrival area or the date.
        if (currentPage == 3) {
            Area area = (Area) areaPickerListAdapter.getItem(index);
            v.setBackgroundResource(R.drawable.city_selected);
            if (currentFilter == 0) {
                currentFromArea = area;
                this.on_search_tikets(v);
            } else if (currentFilter == 1) {
                currentToArea = area;
                this.on_search_tikets(v);
            } else if (currentFilter == 2) {
                // For date entries, areaCode holds the yyyy-MM-dd string built in
                // updateFilterView.
                orderDate = area.getAreaCode();
                this.on_search_tikets(v);
            }

            // 查询数据，隐藏当前filter，显示当前数据
            id(R.id.filter_list).setVisibility(View.GONE);
            id(R.id.ticket_list).setVisibility(View.VISIBLE);
            ticketListAdapter.notifyDataSetChanged();

        } else {
            selectSearchArea(v);
        }
    }

    /*
     * 选择预定日期
     */
    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // The picked date keeps the current time of day, so picking today gives exactly the
        // current moment and is not counted as before now.
        Calendar c = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        c.setTimeInMillis(currentTime);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(currentTime);

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Log.d("Calendar1", sf.format(c.getTime()));
        Log.d("Calendar2", sf.format(c2.getTime()));
        c.compareTo(c2);
        // A picked date is accepted when it falls from today through 15 days ahead. Example:
        // today+15 equals c2 after the add below and passes; today+16 falls after it and is
        // rejected.
        if (c.before(c2)) {
            msg("提示", "只能选择15天内的日期！");
            Log.d("Calendar", "before today");
            // Clearing the date makes a later search prompt for a date instead of using the stale
            // one.
            this.orderDate = "";
        } else {
            c2.add(Calendar.DAY_OF_MONTH, 15);
            Log.d("Calendar3", sf.format(c2.getTime()));
            if (c.after(c2)) {
                msg("提示", "只能选择15天内的日期！");
                Log.d("Calendar", "after 15 days");
                this.orderDate = "";
            } else {
                // 改变日期成功，进入下一步查询
                SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd");
                this.orderDate = sf1.format(c.getTime());
                // The form is rebuilt before the label is written, so the label lands on the new
                // layout.
                changeToPage0();
                v(R.id.txt_date, "日期: " + this.orderDate);
            }
        }

    }

    public void on_search_tikets(View v) {
        // Checks run in order: date, departure, destination, then different cities. Only the first
        // failure is shown.
        if (this.orderDate == null || this.orderDate.trim().length() == 0) {
            msg("提示", "请选择预定日期");
        } else if (this.currentFromArea == null) {
            msg("提示", "请选择上车区域！");
        } else if (this.currentToArea == null) {
            msg("提示", "请选择下车区域！");
        } else if (this.currentFromArea.getCityCode().equals(
                this.currentToArea.getCityCode())) {
            msg("", "出发城市和到达城市不能相同!");
        } else {
            setContentView(R.layout.tikets_list);
            super.init();

            // 初始化票务数据
            setTitle(this.currentFromArea.getCityName() + "-"
                    + this.currentToArea.getCityName());
            v(R.id.filter_from_area, this.currentFromArea.getAreaName());
            v(R.id.filter_to_area, this.currentToArea.getAreaName());
            v(R.id.filter_to_place, this.orderDate);

            setLoading(true);

            AbstractApi.GsonRequest req = null;

            // Macau searches send city codes, while normal searches send area codes.
            if (isMaChao) {
                req = Api.getMachoTickets(orderDate,
                        this.currentFromArea.getCityCode(),
                        this.currentToArea.getCityCode());
            } else {
                req = Api.getTickets(orderDate,
                        this.currentFromArea.getAreaCode(),
                        this.currentToArea.getAreaCode());
            }
            post(req);

            id(R.id.filter_list).setVisibility(View.GONE);
            id(R.id.ticket_list).setVisibility(View.VISIBLE);
            ticketListView = (ListView) findViewById(R.id.ticket_list);
            // The adapter is kept across searches and emptied each time, so appended results never
            // mix with the previous search.
            if (ticketListAdapter == null) {
                ticketListAdapter = new TicketListAdapter(this);
            } else {
                ticketListAdapter.clear();
            }
            ticketListView.setAdapter(ticketListAdapter);
            ticketListAdapter.notifyDataSetChanged();
            // Set only after a successful search, so taps on this page are read as filter picks.
            this.currentPage = 3;
            // Area filters do nothing in Macau mode, so their arrows are hidden there.
            if (isMaChao) {
                id(R.id.start_erea_indicator).setVisibility(View.GONE);
                id(R.id.end_area_indicator).setVisibility(View.GONE);
            } else {
                id(R.id.start_erea_indicator).setVisibility(View.VISIBLE);
                id(R.id.end_area_indicator).setVisibility(View.VISIBLE);
            }
        }
    }

}
