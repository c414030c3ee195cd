package com.torterex.wsdk.domain.camera.setting.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One filter of the settings JSON: while all its conditions hold (each a status or setting id
 * whose current value is one of the listed ones), the listed option values of one setting are
 * left out of that setting's options. A filter without conditions always holds.
 */
public class SettingBlackList {

    private final int mGroupId;
    private final String mSettingKey;
    private final List<Integer> mValues;
    private final Map<String, List<Integer>> mStatusConditions;
    private final Map<String, List<Integer>> mSettingConditions;

    /**
     * @param groupId           number of the filter, unique among the camera's filters
     * @param settingKey        key of the setting whose options are left out
     * @param values            the option values left out
     * @param statusConditions  status id to the values that activate the filter
     * @param settingConditions setting id to the values that activate the filter
     */
    public SettingBlackList(int groupId, String settingKey, List<Integer> values,
                            Map<String, List<Integer>> statusConditions, Map<String, List<Integer>> settingConditions) {
        mGroupId = groupId;
        mSettingKey = settingKey;
        mValues = values;
        mStatusConditions = statusConditions;
        mSettingConditions = settingConditions;
    }

    public Map<String, List<Integer>> getStatusConditions() {
        return mStatusConditions;
    }

    /**
     * Applies the filter to the setting if it is the filtered one: its values are left out while
     * the conditions hold against the current settings and statuses, and let in again otherwise.
     */
    public void syncBlackLists(GoProSetting setting, Map<String, Number> settings, Map<String, Number> statuses) {
        if (!mSettingKey.equals(setting.getKey())) {
            return;
        }
        if (holds(mSettingConditions, settings) && holds(mStatusConditions, statuses)) {
            setting.setOptionBlackList(mGroupId, new ArrayList<>(mValues));
        } else {
            setting.removeFromBlackList(mGroupId);
        }
    }

    private static boolean holds(Map<String, List<Integer>> conditions, Map<String, Number> current) {
        for (Map.Entry<String, List<Integer>> condition : conditions.entrySet()) {
            final Number value = current.get(condition.getKey());
            if (value == null || !condition.getValue().contains(value.intValue())) {
                return false;
            }
        }
        return true;
    }
}
