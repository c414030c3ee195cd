package com.torterex.wsdk.domain.camera.setting.parser;

import com.google.gson.JsonParseException;
import com.torterex.common.GPNumberUtil;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.CameraDefinitionModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.GpCommand;
import com.torterex.wsdk.domain.camera.setting.model.GpCommandBase;
import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the camera's settings definition (its settings JSON, or the Settings proto made from it)
 * into the settings, commands, filters, sections and modes of the camera.
 * <p>
 * A setting is keyed by its numeric id as a string ("2") and set through the operation path
 * "/setting/&lt;id&gt;". Every command's URL goes into the command URL map under its key, and its key
 * into the supported command set of each network type it lists ("wifi", "ble").
 */
public class SettingParser {

    private static final String SETTING_OPERATION_PREFIX = "/setting/";

    private final ILabelLookup mLabelLookup;

    public SettingParser(ILabelLookup labelLookup) {
        mLabelLookup = labelLookup != null ? labelLookup : ILabelLookup.EMPTY;
    }

    /**
     * Parses the settings JSON. Camera info, camera services and the exact version come from the
     * JSON itself; the rest as for the Settings proto.
     *
     * @return the results, or null when the stream holds no JSON
     */
    public SettingParseResults parseSettingSections(InputStream settingsJson, Map<String, String> commandUrls,
                                                    Map<GpNetworkType, Set<String>> supportedCommands) throws JsonParseException {
        final GsonSettingModels.GsonSettingResponse response = GsonSettingModels.GsonSettingResponse.newInstance(settingsJson);
        if (response == null) {
            return null;
        }
        final SettingParseResults results = parseSettingSections(response.toProto(), commandUrls, supportedCommands);
        results.Version = response.version;
        results.CameraInfo = response.info;
        if (response.services != null) {
            putService(results.CameraServices, "supports_app_clipping", response.services.supports_app_clipping);
            putService(results.CameraServices, "platform_auth", response.services.platform_auth);
            putService(results.CameraServices, "fw_update", response.services.fw_update);
            putService(results.CameraServices, "media_list", response.services.media_list);
            putService(results.CameraServices, "media_metadata", response.services.media_metadata);
            putService(results.CameraServices, "live_stream_start", response.services.live_stream_start);
            putService(results.CameraServices, "live_stream_stop", response.services.live_stream_stop);
            putService(results.CameraServices, "live_stream_start_v2", response.services.live_stream_start_v2);
            putService(results.CameraServices, "live_stream_stop_v2", response.services.live_stream_stop_v2);
            putService(results.CameraServices, "analytics_file_get", response.services.analytics_file_get);
            putService(results.CameraServices, "analytics_file_clear", response.services.analytics_file_clear);
        }
        return results;
    }

    /**
     * Parses a Settings proto. It carries no camera info and no camera services, so CameraInfo
     * stays null and CameraServices empty.
     */
    public SettingParseResults parseSettingSections(Settings settings, Map<String, String> commandUrls,
                                                    Map<GpNetworkType, Set<String>> supportedCommands) {
        final SettingParseResults results = new SettingParseResults();
        results.Version = GPNumberUtil.tryParseFloat(settings.version_major + "." + settings.version_minor, 0.0f);
        results.CameraServices = new HashMap<>();

        // Widget type and precedence of settings and commands come from the display hints.
        final Map<Integer, Settings.DisplayHint.SettingHint> settingHints = new HashMap<>();
        final Map<String, Settings.DisplayHint.CommandHint> commandHints = new HashMap<>();
        for (Settings.DisplayHint displayHint : settings.displayHints) {
            for (Settings.DisplayHint.SettingHint settingHint : displayHint.settingHints) {
                if (!settingHints.containsKey(settingHint.setting_id)) {
                    settingHints.put(settingHint.setting_id, settingHint);
                }
            }
            for (Settings.DisplayHint.CommandHint commandHint : displayHint.commandHints) {
                if (!commandHints.containsKey(commandHint.command_key)) {
                    commandHints.put(commandHint.command_key, commandHint);
                }
            }
        }

        // A setting listed in several modes is kept once, as first listed.
        final Map<String, GoProSetting> settingsByKey = new LinkedHashMap<>();
        for (Settings.Mode mode : settings.modes) {
            for (Settings.Mode.Setting modeSetting : mode.settings) {
                final String key = String.valueOf(modeSetting.id);
                if (!settingsByKey.containsKey(key)) {
                    settingsByKey.put(key, createSetting(key, modeSetting, settingHints.get(modeSetting.id)));
                }
            }
        }
        results.SettingsFlatList = new ArrayList<>(settingsByKey.values());

        results.Commands = new HashMap<>();
        for (Settings.Command command : settings.commands) {
            final Settings.DisplayHint.CommandHint hint = commandHints.get(command.key);
            final GpCommand gpCommand = new GpCommand(command.key, mLabelLookup.getLabel(command.key, command.display_name),
                    hint == null ? 0 : hint.precedence);
            gpCommand.setType(GsonSettingModels.toWidgetType(command.widget_type));
            results.Commands.put(command.key, gpCommand);
            commandUrls.put(command.key, command.url);
            for (String networkType : command.network_types) {
                if ("wifi".equalsIgnoreCase(networkType)) {
                    supportedCommands.get(GpNetworkType.WIFI).add(command.key);
                } else if ("ble".equalsIgnoreCase(networkType)) {
                    supportedCommands.get(GpNetworkType.BLE).add(command.key);
                }
            }
        }

        results.SettingSections = new ArrayList<>();
        for (Settings.DisplayHint displayHint : settings.displayHints) {
            results.SettingSections.add(createSection(displayHint, settingsByKey, results.Commands));
        }

        results.Filters = new ArrayList<>();
        for (Settings.Filter filter : settings.filters) {
            results.Filters.add(createBlackList(results.Filters.size(), filter));
        }

        results.ModeMaps = new ArrayList<>();
        results.Modes = EnumSet.noneOf(CameraModes.class);
        for (Settings.ModeMap modeMap : settings.modeMaps) {
            results.ModeMaps.add(GsonSettingModels.CameraModeMap.fromProto(modeMap));
            final CameraModes mode = CameraDefinitionModeMapper.toCameraMode(modeMap.wsdk_mode);
            if (mode != CameraModes.Unknown) {
                results.Modes.add(mode);
            }
        }
        return results;
    }

    private GoProSetting createSetting(String key, Settings.Mode.Setting modeSetting, Settings.DisplayHint.SettingHint hint) {
        final GoProSetting setting = new GoProSetting(key, mLabelLookup.getLabel(key, modeSetting.display_name),
                SETTING_OPERATION_PREFIX + key, hint == null ? 0 : hint.precedence);
        if (hint != null) {
            setting.setType(GsonSettingModels.toWidgetType(hint.widget_type));
        }
        for (Settings.Mode.Setting.SettingOption option : modeSetting.options) {
            // option labels are looked up as "<setting id>_<option value>", e.g. "2_9"
            setting.addOption(new SettingOption(mLabelLookup.getLabel(key + "_" + option.value, option.display_name),
                    option.value, setting.getOperation()));
        }
        return setting;
    }

    /**
     * The section holds the hinted settings and commands the camera has, ordered by precedence.
     */
    private SettingSection createSection(Settings.DisplayHint displayHint, Map<String, GoProSetting> settingsByKey,
                                         Map<String, GpCommand> commands) {
        final List<GpCommandBase> items = new ArrayList<>();
        final Map<GpCommandBase, Integer> precedences = new HashMap<>();
        for (Settings.DisplayHint.SettingHint settingHint : displayHint.settingHints) {
            final GoProSetting setting = settingsByKey.get(String.valueOf(settingHint.setting_id));
            if (setting != null) {
                items.add(setting);
                precedences.put(setting, settingHint.precedence);
            }
        }
        for (Settings.DisplayHint.CommandHint commandHint : displayHint.commandHints) {
            final GpCommand command = commands.get(commandHint.command_key);
            if (command != null) {
                items.add(command);
                precedences.put(command, commandHint.precedence);
            }
        }
        Collections.sort(items, new Comparator<GpCommandBase>() {
            @Override
            public int compare(GpCommandBase lhs, GpCommandBase rhs) {
                return Integer.compare(precedences.get(lhs), precedences.get(rhs));
            }
        });
        return new SettingSection(displayHint.key, mLabelLookup.getLabel(displayHint.key, displayHint.display_name), items);
    }

    /**
     * A criterion with a status id is a status condition; one with a setting id a setting
     * condition, matching its values or else its single setting value.
     */
    private SettingBlackList createBlackList(int groupId, Settings.Filter filter) {
        final Map<String, List<Integer>> statusConditions = new HashMap<>();
        final Map<String, List<Integer>> settingConditions = new HashMap<>();
        for (Settings.Filter.ActivatedBy activatedBy : filter.activated_by) {
            if (activatedBy.id != null) {
                statusConditions.put(String.valueOf(activatedBy.id), activatedBy.values);
            } else if (activatedBy.setting_id != null) {
                if (!activatedBy.values.isEmpty() || activatedBy.setting_value == null) {
                    settingConditions.put(String.valueOf(activatedBy.setting_id), activatedBy.values);
                } else {
                    settingConditions.put(String.valueOf(activatedBy.setting_id),
                            Collections.singletonList(activatedBy.setting_value));
                }
            }
        }
        return new SettingBlackList(groupId, String.valueOf(filter.blacklist.setting_id), filter.blacklist.values,
                statusConditions, settingConditions);
    }

    private static void putService(Map<String, GsonSettingModels.CameraService> services, String name,
                                   GsonSettingModels.CameraService service) {
        if (service != null) {
            services.put(name, service);
        }
    }

    /**
     * What a settings definition gives the camera. Version is the settings JSON version (e.g.
     * 4.0); ModeMaps are the camera's mode map entries (mode and sub-mode numbers of each mode).
     */
    public static class SettingParseResults {
        public float Version;
        public GsonSettingModels.CameraInfo CameraInfo;
        public Map<String, GsonSettingModels.CameraService> CameraServices;
        public List<GoProSetting> SettingsFlatList;
        public List<SettingSection> SettingSections;
        public List<SettingBlackList> Filters;
        public Map<String, GpCommand> Commands;
        public EnumSet<CameraModes> Modes;
        public List<GsonSettingModels.CameraModeMap> ModeMaps;
    }
}
