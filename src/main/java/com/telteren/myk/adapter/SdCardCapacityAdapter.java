/*
 * Shows SD card capacity entries as name and value pairs in an AdapterView, reusing inflated rows
 * through a holder kept in each row's tag.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.model.SDCardCapacityItem;

import java.util.List;

public class SdCardCapacityAdapter extends BaseAdapter {

    private List<SDCardCapacityItem> items;
    private Context context;

    public SdCardCapacityAdapter(Context context, List<SDCardCapacityItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getCapacityItem(position);
    }

    public SDCardCapacityItem getCapacityItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SdCardViewHolder holder;

        // Inflation happens only the first time a row is used; recycled rows just have their text
        // replaced.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sd_card_capacity_row, parent, false);
            holder = new SdCardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SdCardViewHolder) convertView.getTag();
        }

        SDCardCapacityItem item = getCapacityItem(position);
        holder.nameView.setText(item.getName());
        // String.valueOf turns the value into display text, so even an int value is printed rather
        // than treated by setText as a resource id.
        holder.valueView.setText(String.valueOf(item.getValue()));
        return convertView;
    }

    private static class SdCardViewHolder {

        TextView nameView;
        TextView valueView;

        /**
         * Looks up both text views once per inflated row.
         */
        public SdCardViewHolder(View rowView) {
            nameView = (TextView) rowView.findViewById(R.id.option_name);
            valueView = (TextView) rowView.findViewById(R.id.option_value);
        }
    }
}
