package com.torterex.wsdk.domain.camera.setting.model;

import java.util.List;

/**
 * A group of settings and commands shown together (a display hint of the settings JSON, e.g.
 * GPCAMERA_GROUP_VIDEO), in display order.
 */
public class SettingSection {

    private final String mKey;
    private final String mDisplayName;
    private final List<GpCommandBase> mItems;

    public SettingSection(String key, String displayName, List<GpCommandBase> items) {
        mKey = key;
        mDisplayName = displayName;
        mItems = items;
    }
}
