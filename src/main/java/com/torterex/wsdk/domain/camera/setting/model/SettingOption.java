package com.torterex.wsdk.domain.camera.setting.model;

/**
 * One value a camera setting can take: its label, its number and the operation path of its
 * setting ("/setting/&lt;id&gt;" on gpControl cameras) that selects it.
 */
public class SettingOption {

    private final String mDisplayName;
    private final int mValue;
    private final String mOperation;

    public SettingOption(String displayName, int value, String operation) {
        mDisplayName = displayName;
        mValue = value;
        mOperation = operation;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getValue() {
        return mValue;
    }

    public String getOperation() {
        return mOperation;
    }
}
