package com.torterex.wsdk.domain.camera.setting.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

import java.util.ArrayList;

public class GoProSetting extends GpCommandBase {
	protected SettingOption mSelected;
	protected String mSelectedString;
	/**
	 * Excluded option values, keyed by group id; a value excluded by any group is left out of
	 * getOptions().
	 */
	private SparseArray<ArrayList<Integer>> mBlackList = new SparseArray<ArrayList<Integer>>();
	protected ArrayList<SettingOption> mOptions = new ArrayList<>();
	protected String mOperation;
	private final String mKey;

	public GoProSetting(String key, String displayName, String operation, int precedence) {
		super(displayName);
		mOperation = operation;
		mKey = key;
		mPrecedence = precedence;
	}

	/**
	 * Will notify the setting selected change to observers.
	 */
	public void notifySelectedChanged() {
		for (ISettingObserver c : mObservers)
			c.onSelectedValueChanged(mKey, mSelected);
	}

	/**
	 * Will notify the setting visibility change to observers.
	 */
	@Override
	public void notifyVisibilityChanged() {
		for (ISettingObserver c : mObservers)
			c.onEnabledChanged(mKey, mVisible);
	}

	/**
	 * Will notify the options change to observers.
	 */
	public void notifyOptionsChanged() {
		// Observers get the blacklist-filtered list, not mOptions itself.
		ArrayList<SettingOption> options = getOptions();
		for (ISettingObserver c : mObservers)
			c.onSettingOptionsChanged(mKey, options);
	}

	/**
	 * Gets the setting key.
	 */
	public String getKey() {
		return mKey;
	}

	/**
	 * Gets the selected option.
	 */
	public SettingOption getSelectedOption() {
		return mSelected;
	}

	/**
	 * Gets the selected name.
	 */
	public String getSelectedName() {
		// A read-only setting with no options shows the raw string from setSelectedValue(String);
		// otherwise the selected option's display name, or "" when nothing is selected.
		if ((this.mType == WidgetType.Readonly) && (mOptions.size() == 0))
			return mSelectedString == null ? "" : mSelectedString;
		return mSelected != null ? mSelected.getDisplayName() : "";
	}

	/**
	 * Gets the selected value.
	 */
	public int getSelectedValue() {
		// Returns -1 when nothing is selected.
		return mSelected == null ? -1 : mSelected.getValue();
	}

	/**
	 * Sets the selected value.
	 *
	 * @param value the value
	 */
	public void setSelectedValue(String value) {
		// TextUtils.equals treats two nulls as equal, so an unchanged value, including null to
		// null, sends no notification.
		if (TextUtils.equals(mSelectedString, value))
			return;
		mSelectedString = value;
		notifySelectedChanged();
	}

	/**
	 * Sets the selected value. If no option matches, the selection is kept;
	 * observers are still notified when there are no options at all.
	 *
	 * @param value the value
	 */
	public void setSelectedValue(int value) {
		if (mSelected != null && mSelected.getValue() == value)
			return;
		SettingOption selected = null;
		for (SettingOption option : mOptions) {
			if (option.getValue() == value) {
				selected = option;
				break;
			}
		}
		// With options present and none matching, the selection is kept and nobody is notified;
		// with no options, observers get the current mSelected, which may be null.
		if (selected != null)
			setSelected(selected);
		else if (mOptions.isEmpty())
			notifySelectedChanged();
	}

	private void setSelected(SettingOption setting) {
		if (setting == mSelected)
			return;
		mSelected = setting;
		notifySelectedChanged();
	}

	/**
	 * Gets all options of the setting while exclude the ones in blacklist.
	 */
	public ArrayList<SettingOption> getOptions() {
		// A new list is built on each call. Only this method and checkVisibility apply the
		// blacklist; findOption and setSelectedValue still match excluded options.
		ArrayList<SettingOption> list = new ArrayList<>();
		ArrayList<Integer> temp = getOptionBlackList();
		for (SettingOption option : mOptions) {
			if (temp.contains(option.getValue()))
				continue;
			list.add(option);
		}
		return list;
	}

	/**
	 * Finds a setting option by its value.
	 */
	public SettingOption findOption(int value) {
		for (SettingOption option : mOptions) {
			if (option.getValue() == value)
				return option;
		}
		return null;
	}

	public void addOption(SettingOption option) {
		mOptions.add(option);
	}

	/**
	 * Gets the option blacklist.
	 */
	public ArrayList<Integer> getOptionBlackList() {
		// Duplicates appear when groups overlap; callers only use contains().
		ArrayList<Integer> list = new ArrayList<>();
		for (int i = 0; i < mBlackList.size(); ++i)
			list.addAll(mBlackList.valueAt(i));
		return list;
	}

	/**
	 * Removes a list of options from black list by group id.
	 */
	void removeFromBlackList(int groupId) {
		mBlackList.remove(groupId);
	}

	/**
	 * Sets the black list by group id.
	 */
	void setOptionBlackList(int groupId, ArrayList<Integer> blacklist) {
		// A later call for the same group replaces that group's earlier list.
		mBlackList.put(groupId, blacklist);
	}

	/**
	 * Checks the setting visibility and set it.
	 */
	public void checkVisibility() {
		// Webview settings stay visible with no options; others are hidden once every option is
		// blacklisted.
		setVisibility(mType == WidgetType.Webview || getOptions().size() > 0);
	}

	@Override
	public String toString() {
		return mDisplayName;
	}

	public String getOperation() {
		return mOperation;
	}

	public void setOperation(String operation) {
		mOperation = operation;
	}
}
