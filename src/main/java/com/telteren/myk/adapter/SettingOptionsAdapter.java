/*
 * Lists the options of one camera setting in an AdapterView and highlights the row at
 * selectedPosition. The constructor takes the options and the current choice from the
 * GoProSetting. getView reuses row views through a tagged holder and colors each row by comparing
 * its position with selectedPosition.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telteren.myk.R;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

import java.util.ArrayList;

public class SettingOptionsAdapter extends BaseAdapter {

  private Context context;
  private ArrayList<SettingOption> options;
  private int selectedPosition;

  public SettingOptionsAdapter(Context context, GoProSetting setting) {
    this.context = context;
    // indexOf returns -1 when the selected option is not in the list, and then no row is
    // highlighted. A null setting yields an empty list, so the 0 set there matches no row.
    if (setting != null) {
      options = setting.getOptions();
      selectedPosition = options.indexOf(setting.getSelectedOption());
    } else {
      options = new ArrayList<>();
      selectedPosition = 0;
    }
  }

  @Override
  public int getCount() {
    return options.size();
  }

  public SettingOption getOption(int position) {
    return options.get(position);
  }

  @Override
  public Object getItem(int position) {
    return getOption(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are simply positions, since the adapter keeps no ids of its own.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    OptionViewHolder holder;
    // A null convertView gets a new row whose holder is stored as its tag. A recycled view brings
    // its holder back through getTag, so findViewById runs only once per row view.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.camera_settings_options_row, parent, false);
      holder = new OptionViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (OptionViewHolder) convertView.getTag();
    }

    SettingOption option = getOption(position);

    if (position == selectedPosition) {
      holder.background.setBackgroundResource(R.color.warning_text_color);
    } else {
      holder.background.setBackgroundResource(R.color.main_color);
    }

    holder.nameText.setText(option.getDisplayName());
    return convertView;
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  /**
   * Only stores the index; rows show the new highlight the next time getView draws them, for
   * example after notifyDataSetChanged.
   */
  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
  }

  private static class OptionViewHolder {

    View background;
    TextView nameText;

    public OptionViewHolder(View view) {
      // The row's root view is the one that receives the highlight color.
      background = view;
      nameText = (TextView) view.findViewById(R.id.option_name);
    }
  }
}
