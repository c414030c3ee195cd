/*
 * Adapts a list of measure types for an AdapterView. Each row's name comes from a string resource,
 * and the row at selectedIndex is drawn in a distinct colour.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.model.MeasureType;

import java.util.List;

public class MeasureTypeAdapter extends BaseAdapter {

    private List<MeasureType> types;
    private Context context;
    private int selectedIndex;

    public MeasureTypeAdapter(Context context, List<MeasureType> types, MeasureType selectedType) {
        this.context = context;
        this.types = types;
        // indexOf gives -1 when the chosen type is absent, and then no row is highlighted.
        this.selectedIndex = types.indexOf(selectedType);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return getMeasureType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MeasureType getMeasureType(int position) {
        return types.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeasureViewHolder holder = null;

        // Rows are inflated once and reused, and the holder stored as the view's tag saves
        // repeated findViewById calls.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_auto_download_resolution_row, parent, false);
            holder = new MeasureViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MeasureViewHolder) convertView.getTag();
        }

        MeasureType type = getMeasureType(position);
        // Every row sets its background in both branches, because a reused view may still carry
        // the highlight from another position.
        if(position == selectedIndex) {
            holder.rowView.setBackgroundResource(R.color.warning_text_color);
        } else {
            holder.rowView.setBackgroundResource(R.color.main_color);
        }
        // getResourceId is passed as a string resource id, so the text is looked up from
        // resources.
        holder.nameView.setText(type.getResourceId());
        return convertView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Does not notify the adapter, so rows already drawn keep their old colour until the list
        // redraws them.
        this.selectedIndex = selectedIndex;
    }


    private static class MeasureViewHolder {

        private TextView nameView;
        private View rowView;

        private MeasureViewHolder(View rowView) {
            this.rowView = rowView;
            this.nameView = (TextView) rowView.findViewById(R.id.name);
        }
    }
}
