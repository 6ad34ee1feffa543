/*
 * A list adapter that shows Selector items, storing on each its name plus two pinyin forms from
 * StringUtil.toPinYin so rows can be searched by Chinese text or romanization. The values array
 * keeps the full set in load order, and displayItems holds the subset currently shown. getCount,
 * getItem and getView read only displayItems. A constructor or setList fills both collections, and
 * filter rebuilds displayItems from values before notifying the list. getView inflates select_item
 * rows and stores each row's views, display value, position and, for Area items, its type as view
 * tags.
 */
package com.torneza.wuyitong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Area;
import com.torneza.wuyitong.model.Selector;
import com.torneza.wuyitong.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {

    /**
     * Full item set in load order, which filter copies from; it stays null after clear or an
     * empty-array construction, which makes filter a no-op.
     */
    private Selector[] values;
    /**
     * Items currently shown; every position passed to getItem, getView or setSelected indexes this
     * list, not values.
     */
    private LinkedList<Selector> displayItems;
    private Context context;
    /**
     * Fixed for the adapter's lifetime: true shows a check icon per row, false a detail icon.
     */
    private boolean hasCheckBox;

    /**
     * Drops both collections without calling notifyDataSetChanged, so the caller must refresh the
     * list; later filter calls return early because values is null.
     */
    public void clear() {
        if (displayItems != null) {
            displayItems.clear();
        }

        if (values != null) {
            int size = values.length;
            for (int i = 0; i < size; i++) {
                values[i] = null;
            }
            values = null;
        }
    }

    /**
     * Every element must be a Selector or the cast throws ClassCastException; the objects are
     * mutated in place with name and pinyin, and the list is not notified.
     */
    public <T> void setList(List<T> list) {
        if (displayItems != null) {
            displayItems.clear();
        } else {
            displayItems = new LinkedList<Selector>();
        }

        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                values[i] = null;
            }
            values = null;
        }
        int size = list.size();
        StringUtil stringUtil = new StringUtil();

        values = new Selector[size];
        Selector s;
        for (int i = 0; i < size; i++) {
            s = (Selector) list.get(i);
            String name = s.getDisplayValue();

            s.setName(name);
            // Index 0 feeds the full pinyin and index 1 the first-letter form, matching the
            // setters below.
            String[] pinyin = stringUtil.toPinYin(name);
            s.setFullPinYing(pinyin[0]);
            s.setFirstPinYing(pinyin[1]);
            values[i] = s;
            displayItems.add(values[i]);
        }
    }

    /**
     * Single-selection: all items are cleared first, so an out-of-range pos leaves nothing
     * selected, and after a filter pos refers to the filtered order.
     */
    public void setSelected(int pos, boolean selected) {
        if (displayItems != null) {
            for (Selector selector : displayItems) {
                selector.setSelected(false);
            }

            if (displayItems.size() > pos && pos >= 0) {
                displayItems.get(pos).setSelected(selected);
            }
        }
    }

    /**
     * Builds a new Selector for each string in the array resource, using the string itself as name
     * and display source.
     */
    public SelectAdapter(int itemsResource, Context ctx, boolean hasCheckBox) {
        StringUtil stringUtil = new StringUtil();
        displayItems = new LinkedList<Selector>();
        this.context = ctx;
        String[] valuesStrings = ctx.getResources().getStringArray(itemsResource);
        values = new Selector[valuesStrings.length];
        this.hasCheckBox = hasCheckBox;
        if (valuesStrings != null) {
            Selector s;
            int len = valuesStrings.length;
            for (int i = 0; i < len; i++) {
                s = new Selector();
                s.setName(valuesStrings[i]);
                String[] pinying = stringUtil.toPinYin(valuesStrings[i]);
                s.setFullPinYing(pinying[0]);
                s.setFirstPinYing(pinying[1]);
                displayItems.add(s);
                values[i] = s;
            }
        }
    }

    /**
     * Same loading as setList, for use at construction time.
     */
    public <T> SelectAdapter(List<T> list, Context ctx, boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
        this.displayItems = new LinkedList<Selector>();
        context = ctx;
        int size = list.size();
        StringUtil stringUtil = new StringUtil();

        values = new Selector[size];
        Selector s;
        for (int i = 0; i < size; i++) {
            s = (Selector) list.get(i);
            String name = s.getDisplayValue();

            s.setName(name);
            String[] pinyin = stringUtil.toPinYin(name);
            s.setFullPinYing(pinyin[0]);
            s.setFirstPinYing(pinyin[1]);
            values[i] = s;
            displayItems.add(values[i]);
        }
    }

    public SelectAdapter(Selector[] array, Context ctx, boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
        context = ctx;
        this.displayItems = new LinkedList<Selector>();
        // A null or empty array leaves values null, so the adapter is empty and filter does
        // nothing.
        if (array == null || array.length == 0) {
            return;
        }
        StringUtil stringUtil = new StringUtil();
        values = new Selector[array.length];
        Selector s;
        if (array != null) {
            int len = array.length;
            for (int i = 0; i < len; i++) {
                s = array[i];

                String name = s.getDisplayValue();

                String[] pinyin = stringUtil.toPinYin(name);
                s.setName(name);
                s.setFullPinYing(pinyin[0]);
                s.setFirstPinYing(pinyin[1]);
                values[i] = s;
                displayItems.add(values[i]);
            }
        }
    }

    private void sort() {
        Collections.sort(displayItems, new Comparator<Selector>() {

            @Override
            public int compare(Selector lhs, Selector rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    /**
     * A blank or whitespace-only pattern restores every item in load order; otherwise the shown
     * list becomes the matches, still in load order.
     */
    public void filter(String patten) {
        if (values == null) {
            return;
        }
        if (patten == null || patten.trim().length() == 0) {
            displayItems.clear();
            for (int i = 0; i < values.length; i++) {
                displayItems.add(values[i]);
            }
            notifyDataSetChanged();
            return;
        }
        displayItems.clear();
        int len = values.length;
        for (int i = 0; i < len; i++) {
            boolean isFound = false;
            // Name matching is a case-sensitive substring test; the two pinyin tests below
            // lower-case both sides, so pattern "BJ" matches a first-letter form "bj".
            if (values[i].getName().indexOf(patten) >= 0) {
                displayItems.add(values[i]);
                isFound = true;
            }
            // isFound makes each item added at most once even when name and both pinyin forms all
            // match.
            if (values[i].getFirstPinYing() != null && !isFound
                    && values[i].getFirstPinYing().toLowerCase().indexOf(patten.toLowerCase()) >= 0) {
                displayItems.add(values[i]);
                isFound = true;
            }
            if (values[i].getFullPinYing() != null && !isFound
                    && values[i].getFullPinYing().toLowerCase().indexOf(patten.toLowerCase()) >= 0) {
                displayItems.add(values[i]);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Inflating only when there is no recycled view means icon visibility is set once per row
        // view, which works because hasCheckBox never changes.
        if (convertView == null) {
            v = View.inflate(context, R.layout.select_item, null);

            TextView nameView = (TextView) v.findViewById(R.id.select_item_txt);
            // The plain tag holds the name TextView and the R.string.view key holds the check
            // icon, so rebinding avoids findViewById.
            v.setTag(nameView);
            ImageView detailIcon = (ImageView) v.findViewById(R.id.detail_icon);
            ImageView checkIcon = (ImageView) v.findViewById(R.id.check_icon);
            if (hasCheckBox) {
                detailIcon.setVisibility(View.GONE);
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                detailIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
            }
            v.setTag(R.string.view, checkIcon);
        } else {
            v = convertView;
        }

        String value;
        Selector s = displayItems.get(position);
        value = s.getDisplayValue();
        // Rewritten on every bind because a recycled view still carries the previous row's value
        // and index tags.
        v.setTag(R.string.value, value);
        TextView txtName = (TextView) v.getTag();
        txtName.setText(value);

        if (hasCheckBox) {
            // The icon is picked from the item's selected flag on every bind, so a setSelected
            // change shows after the list refreshes.
            ImageView btn = ((ImageView) v.getTag(R.string.view));
            if (s.isSelected()) {
                btn.setImageResource(R.drawable.selector_check);
            } else {
                btn.setImageResource(R.drawable.selector_un_check);
            }
        }
        v.setTag(R.string.index, position);
        if (s instanceof Area) {
            v.setTag(R.string.type, ((Area) s).getDisplayType());
        }
        return v;
    }
}
