package com.torterex.wsdk.domain.camera.setting;

import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

import java.util.List;

/**
 * Observes changes of the camera's settings and commands, each named by its key.
 */
public interface ISettingObserver {

    void onSelectedValueChanged(String settingKey, SettingOption newOption);

    void onEnabledChanged(String settingKey, boolean newEnabled);

    void onSettingOptionsChanged(String settingKey, List<SettingOption> newOptions);
}
