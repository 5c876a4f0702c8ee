/*
 * Backs the results ListView with the DataItem list it receives. The adapter holds that same list
 * object, so later changes to it show up in the adapter. getView binds each row's title. getUrl,
 * getTitle and getImage let a click handler read one item's fields by row position.
 */
package com.branovex.lamusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branovex.lamusic.model.DataItem;

import java.util.ArrayList;

/**
 * Shows the title of each result, one row an item.
 */
public class ListviewAdapter extends BaseAdapter {

    Context context;
    ArrayList<DataItem> items;

    public ListviewAdapter(Context context, ArrayList<DataItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same item only while the list stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new simple_list_item_1 is inflated only when no old row is offered.
        // Its root is a TextView, which the cast below relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).title);
        return convertView;
    }

    /**
     * Like ArrayList.get, these throw IndexOutOfBoundsException for positions outside 0 to
     * getCount()-1.
     */
    public String getUrl(int position) {
        return items.get(position).url;
    }

    public String getTitle(int position) {
        return items.get(position).title;
    }

    public String getImage(int position) {
        return items.get(position).image;
    }
}
