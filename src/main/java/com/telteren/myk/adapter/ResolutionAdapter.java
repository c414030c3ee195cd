/*
 * Lists the auto-download video resolutions in an AdapterView using the same row layout as the
 * measure-type list. The currently chosen resolution is shown in a highlight colour.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.model.VideoAutoDownloadResolution;

import java.util.List;

public class ResolutionAdapter extends BaseAdapter {

    private List<VideoAutoDownloadResolution> resolutions;
    private Context context;
    private int selectedIndex;

    public ResolutionAdapter(Context context, List<VideoAutoDownloadResolution> resolutions, VideoAutoDownloadResolution selectedResolution) {
        this.context = context;
        this.resolutions = resolutions;
        // Falls to -1 when selectedResolution is not in the list, and in that case getView
        // highlights nothing.
        this.selectedIndex = resolutions.indexOf(selectedResolution);
    }

    @Override
    public int getCount() {
        return resolutions.size();
    }

    @Override
    public Object getItem(int position) {
        return getResolution(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public VideoAutoDownloadResolution getResolution(int position) {
        return resolutions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolutionViewHolder holder = null;

        // A fresh row is inflated only when the AdapterView has none to recycle; otherwise the
        // tagged holder is reused.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_auto_download_resolution_row, parent, false);
            holder = new ResolutionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ResolutionViewHolder) convertView.getTag();
        }

        VideoAutoDownloadResolution resolution = getResolution(position);
        // Both branches set a background because a recycled row may have been the highlighted one.
        if(position == selectedIndex) {
            holder.rowView.setBackgroundResource(R.color.warning_text_color);
        } else {
            holder.rowView.setBackgroundResource(R.color.main_color);
        }
        // setText receives a resource id here, so the visible label is looked up from string
        // resources.
        holder.nameView.setText(resolution.getResourceId());
        return convertView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only the field changes; visible rows show the new highlight once the adapter is notified
        // or they are redrawn.
        this.selectedIndex = selectedIndex;
    }

    private static class ResolutionViewHolder {

        private TextView nameView;
        private View rowView;

        private ResolutionViewHolder(View rowView) {
            this.rowView = rowView;
            this.nameView = (TextView) rowView.findViewById(R.id.name);
        }

    }

}
