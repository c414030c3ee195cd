/*
 * Binds a camera settings description read from JSON to plain Gson-mapped classes and converts
 * that tree to and from the builder-based Settings model. newInstance parses a stream into a
 * GsonSettingResponse, with three custom adapters reading the mode-map enums from lowercase
 * strings. toProto walks the tree from the root down, with each nested class building its own
 * children first, and fromProto does the same in reverse from a Settings object. Widget types are
 * strings on the Gson side and Settings.WidgetType on the other, bridged through the WidgetType
 * model enum. Integer arrays and lists are bridged by toIntArray and toIntegerList.
 */
package com.torterex.wsdk.domain.camera.setting.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.torterex.common.GPNumberUtil;
import com.torterex.common.GpNumberUtils;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings.Mode;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings.Mode.Setting;
import com.torterex.wsdk.domain.camera.setting.model.WidgetType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

/**
 * Only a namespace for the nested model classes and the static conversion helpers they share; it
 * holds no state of its own.
 */
public class GsonSettingModels {

    /**
     * Root of a parsed settings document. fromProto and toProto carry modes, filters, display
     * hints, commands, mode maps and the version numbers. services and info are filled only when
     * JSON is parsed: fromProto leaves them null and toProto does not copy them, so a trip through
     * Settings drops them.
     */
    public static class GsonSettingResponse {
        @SerializedName("version")
        public float version;

        @SerializedName("schema_version")
        public int schema_version;

        @SerializedName("modes")
        public List<GsonSettingMode> modes;

        @SerializedName("filters")
        public List<GsonSettingFilter> filters;

        @SerializedName("display_hints")
        public List<GsonDisplayHint> display_hints;

        @SerializedName("commands")
        public List<GsonCommand> commands;

        @Expose
        @SerializedName("camera_mode_map")
        public List<CameraModeMap> cameraModeMap;

        @SerializedName("services")
        public GsonCameraServices services;

        @SerializedName("info")
        public CameraInfo info;

        public GsonSettingResponse() {
        }

        /**
         * Without registered adapters, Gson would match these enum types against their constant
         * names; the three adapters instead map the JSON's lowercase strings such as "read_write".
         * Malformed JSON and read failures surface as JsonParseException subclasses, which are
         * unchecked. The stream is neither closed nor buffered here, so the caller keeps ownership
         * of it.
         */
        public static GsonSettingResponse newInstance(InputStream ins) throws JsonParseException {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Settings.ModeMap.Mapping.class, new MappingAdapter())
                    .registerTypeAdapter(Settings.ModeMap.WsdkMode.class, new ModeAdapter())
                    .registerTypeAdapter(Settings.ModeMap.WsdkModeGroup.class, new ModeGroupAdapter())
                    .create();

            // InputStreamReader with no charset argument decodes with the platform default
            // charset.
            Reader in = new InputStreamReader(ins);
            GsonSettingResponse response = gson.fromJson(in, GsonSettingResponse.class);
            return response;
        }

        /**
         * Each Settings list is converted one element at a time in order, so element order is
         * preserved. The services and info fields are not set, so they stay null on the result.
         */
        public static GsonSettingResponse fromProto(Settings settings) {
            List<GsonSettingMode> modes = new ArrayList<>();
            for (Mode mode : settings.modes) {
                modes.add(GsonSettingMode.fromProto(mode));
            }

            List<GsonSettingFilter> filters = new ArrayList<>();
            for (Settings.Filter filter  : settings.filters) {
                filters.add(GsonSettingFilter.fromProto(filter));
            }

            List<GsonDisplayHint> displayHints = new ArrayList<>();
            for (Settings.DisplayHint displayHint : settings.displayHints) {
                displayHints.add(GsonDisplayHint.fromProto(displayHint));
            }

            List<GsonCommand> commands = new ArrayList<>();
            for (Settings.Command command : settings.commands) {
                commands.add(GsonCommand.fromProto(command));
            }

            List<CameraModeMap> cameraModeMaps = new ArrayList<>();
            for (Settings.ModeMap modeMap : settings.modeMaps) {
                cameraModeMaps.add(CameraModeMap.fromProto(modeMap));
            }

            // The two integer parts are joined with a dot and parsed as one float; for example,
            // major 2 and minor 5 give "2.5", which becomes 2.5f.
            String verStr = settings.version_major+"."+settings.version_minor;

            GsonSettingResponse response = new GsonSettingResponse();
            // 0.0f is passed as the fallback value for a string that will not parse.
            response.version = GPNumberUtil.tryParseFloat(verStr, 0.0f);
            response.schema_version = settings.schema_version;
            response.modes = modes;
            response.filters = filters;
            response.display_hints = displayHints;
            response.commands = commands;
            response.cameraModeMap = cameraModeMaps;
            return response;
        }

        /**
         * The modes, filters, display_hints and commands lists are iterated without a null check,
         * so each must be present. A JSON document that lacks one of those keys leaves the field
         * null, and the loop throws NullPointerException. Only cameraModeMap is optional.
         */
        public Settings toProto() {

            List<Mode> modes = new ArrayList<>();
            for (GsonSettingMode mode : this.modes) {
                modes.add(mode.toProto());
            }

            List<Settings.Filter> filters = new ArrayList<>();
            for (GsonSettingFilter filter : this.filters) {
                filters.add(filter.toProto());
            }

            List<Settings.DisplayHint> displayHints = new ArrayList<>();
            for (GsonDisplayHint gsonDisplayHint : this.display_hints) {
                displayHints.add(gsonDisplayHint.toProto());
            }

            List<Settings.Command> commands = new ArrayList<>();
            for (GsonCommand gsonCommand : this.commands) {
                commands.add(gsonCommand.toProto());
            }

            List<Settings.ModeMap> cameraModeMaps = new ArrayList<>();
            // When "camera_mode_map" is absent from the JSON, this field stays null and an empty
            // mode-map list is passed to the builder.
            if (cameraModeMap != null) {
                for (CameraModeMap mode : cameraModeMap) {
                    cameraModeMaps.add(mode.toProto());
                }
            }

            // The float is split back into major and minor at the dot of its decimal text: 2.5f
            // prints as "2.5" and gives major 2 and minor 5, and 2.0f prints as "2.0" and gives
            // minor 0. The split pattern is escaped because a bare dot would match any character.
            String[] verNums = Float.toString(version).split("\\.");

            return new Settings.Builder()
                    .version_major(GPNumberUtil.tryParseInt(verNums[0], 0))
                    .version_minor(GPNumberUtil.tryParseInt(verNums[1], 0))
                    .schema_version(schema_version)
                    .displayHints(displayHints)
                    .modes(modes)
                    .filters(filters)
                    .commands(commands)
                    .modeMaps(cameraModeMaps)
                    .build();
        }

        /**
         * Float.compare is used rather than ==, so NaN equals NaN while 0.0f and -0.0f differ.
         * List comparisons delegate to the element classes' own equals overrides, so two trees
         * compare field by field down to the leaves.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingResponse that = (GsonSettingResponse) o;

            if (Float.compare(that.version, version) != 0) return false;
            if (schema_version != that.schema_version) return false;
            if (modes != null ? !modes.equals(that.modes) : that.modes != null) return false;
            if (filters != null ? !filters.equals(that.filters) : that.filters != null) return false;
            if (display_hints != null ? !display_hints.equals(that.display_hints) : that.display_hints != null)
                return false;
            if (cameraModeMap != null ? !cameraModeMap.equals(that.cameraModeMap) : that.cameraModeMap != null)
                return false;
            return commands != null ? commands.equals(that.commands) : that.commands == null;

        }

        /**
         * Combines fields with the multiply-by-31 scheme, and a null list adds 0. Because -0.0f ==
         * +0.0f in Java, both zeros take the 0 branch and hash alike.
         */
        @Override
        public int hashCode() {
            int result = (version != +0.0f ? Float.floatToIntBits(version) : 0);
            result = 31 * result + schema_version;
            result = 31 * result + (modes != null ? modes.hashCode() : 0);
            result = 31 * result + (filters != null ? filters.hashCode() : 0);
            result = 31 * result + (display_hints != null ? display_hints.hashCode() : 0);
            result = 31 * result + (commands != null ? commands.hashCode() : 0);
            return result;
        }
    }

    /**
     * One camera mode: its numeric value, its label, its path segment and the settings that belong
     * to it.
     */
    public static class GsonSettingMode {

        @SerializedName("display_name")
        public String display_name;

        @SerializedName("path_segment")
        public String path_segment;

        @SerializedName("value")
        public int value;

        @SerializedName("settings")
        public List<GsonSetting> settings;

        public static GsonSettingMode fromProto(Mode mode) {
            List<GsonSetting> gsonSettingList = new ArrayList<>();
            for (Mode.Setting setting : mode.settings) {
                gsonSettingList.add(GsonSetting.fromProto(setting));
            }

            GsonSettingMode gsonSettingMode = new GsonSettingMode();
            gsonSettingMode.path_segment = mode.path_segment;
            gsonSettingMode.value = mode.value;
            gsonSettingMode.display_name = mode.display_name;
            gsonSettingMode.settings = gsonSettingList;

            return gsonSettingMode;
        }

        /**
         * settings must be non-null, because the loop dereferences it. A mode parsed from JSON
         * without a "settings" key fails here.
         */
        public Mode toProto() {
            List<Setting> settingList = new ArrayList<>();
            for (GsonSetting gsonSetting : settings) {
                settingList.add(gsonSetting.toProto());
            }

            return new Mode.Builder()
                    .display_name(display_name)
                    .path_segment(path_segment)
                    .value(value)
                    .settings(settingList)
                    .build();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingMode that = (GsonSettingMode) o;

            if (value != that.value) return false;
            if (display_name != null ? !display_name.equals(that.display_name) : that.display_name != null)
                return false;
            if (path_segment != null ? !path_segment.equals(that.path_segment) : that.path_segment != null)
                return false;
            return settings != null ? settings.equals(that.settings) : that.settings == null;

        }

        @Override
        public int hashCode() {
            int result = display_name != null ? display_name.hashCode() : 0;
            result = 31 * result + (path_segment != null ? path_segment.hashCode() : 0);
            result = 31 * result + value;
            result = 31 * result + (settings != null ? settings.hashCode() : 0);
            return result;
        }
    }

    /**
     * A single setting within a mode, identified by id, with the list of options it can take.
     */
    public static class GsonSetting {

        @SerializedName("path_segment")
        public String path_segment;

        @SerializedName("display_name")
        public String display_name;

        @SerializedName("id")
        public int id;

        @SerializedName("options")
        public List<GsonSettingOption> options;

        public static GsonSetting fromProto(Setting setting) {
            List<GsonSettingOption> settingOptions = new ArrayList<>();
            for (Setting.SettingOption setOpt : setting.options) {
                settingOptions.add(GsonSettingOption.fromProto(setOpt));
            }

            GsonSetting gsonSetting = new GsonSetting();
            gsonSetting.path_segment = setting.path_segment;
            gsonSetting.display_name = setting.display_name;
            gsonSetting.id = setting.id;
            gsonSetting.options = settingOptions;
            return gsonSetting;
        }

        /**
         * options must be non-null, for the same reason as in GsonSettingMode.toProto.
         */
        public Setting toProto() {
            List<Setting.SettingOption> settingOptionList = new ArrayList<>();
            for (GsonSettingOption settingOption : options) {
                settingOptionList.add(settingOption.toProto());
            }

            return new Setting.Builder()
                    .display_name(display_name)
                    .path_segment(path_segment)
                    .id(id)
                    .options(settingOptionList)
                    .build();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSetting that = (GsonSetting) o;

            if (id != that.id) return false;
            if (path_segment != null ? !path_segment.equals(that.path_segment) : that.path_segment != null)
                return false;
            if (display_name != null ? !display_name.equals(that.display_name) : that.display_name != null)
                return false;
            return options != null ? options.equals(that.options) : that.options == null;

        }

        @Override
        public int hashCode() {
            int result = path_segment != null ? path_segment.hashCode() : 0;
            result = 31 * result + (display_name != null ? display_name.hashCode() : 0);
            result = 31 * result + id;
            result = 31 * result + (options != null ? options.hashCode() : 0);
            return result;
        }
    }

    /**
     * One selectable option of a setting: the integer sent for it and its label.
     */
    public static class GsonSettingOption {

        @SerializedName("display_name")
        public String display_name;

        @SerializedName("value")
        public int value;

        public static GsonSettingOption fromProto(Setting.SettingOption option) {
            GsonSettingOption gsonOption = new GsonSettingOption();
            gsonOption.display_name = option.display_name;
            gsonOption.value = option.value;
            return gsonOption;
        }

        public Setting.SettingOption toProto() {
            return new Setting.SettingOption.Builder()
                    .display_name(display_name)
                    .value(value)
                    .build();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingOption that = (GsonSettingOption) o;

            if (value != that.value) return false;
            return display_name != null ? display_name.equals(that.display_name) : that.display_name == null;

        }

        @Override
        public int hashCode() {
            int result = display_name != null ? display_name.hashCode() : 0;
            result = 31 * result + value;
            return result;
        }
    }

    /**
     * Pairs a blacklist with the criteria that activate it.
     */
    public static class GsonSettingFilter {
        @SerializedName("blacklist")
        public GsonBlacklist blacklist;

        @SerializedName("activated_by")
        public List<GsonFilterCriteria> activated_by;

        /**
         * filter.blacklist is handed straight to GsonBlacklist.fromProto, which reads its fields,
         * so every Settings.Filter converted here must carry a blacklist.
         */
        public static GsonSettingFilter fromProto(Settings.Filter filter) {
            List<GsonFilterCriteria> criteriaList = new ArrayList<>();
            for (Settings.Filter.ActivatedBy activatedBy : filter.activated_by) {
                criteriaList.add(GsonFilterCriteria.fromProto(activatedBy));
            }

            GsonSettingFilter gsonSettingFilter = new GsonSettingFilter();
            gsonSettingFilter.blacklist = GsonBlacklist.fromProto(filter.blacklist);
            gsonSettingFilter.activated_by = criteriaList;
            return gsonSettingFilter;
        }

        /**
         * Both blacklist and activated_by are dereferenced, so a filter parsed from JSON must have
         * both keys.
         */
        public Settings.Filter toProto() {
            List<Settings.Filter.ActivatedBy> activatedBy = new ArrayList<>();
            for (GsonFilterCriteria gsonFilterCriteria : this.activated_by) {
                activatedBy.add(gsonFilterCriteria.toProto());
            }

            return new Settings.Filter.Builder()
                    .blacklist(blacklist.toProto())
                    .activated_by(activatedBy)
                    .build();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingFilter that = (GsonSettingFilter) o;

            if (activated_by != null ? !activated_by.equals(that.activated_by) : that.activated_by != null)
                return false;
            return blacklist != null ? blacklist.equals(that.blacklist) : that.blacklist == null;

        }

        @Override
        public int hashCode() {
            int result = activated_by != null ? activated_by.hashCode() : 0;
            result = 31 * result + (blacklist != null ? blacklist.hashCode() : 0);
            return result;
        }
    }

    /**
     * One activating condition, which takes one of two shapes. The status shape uses status_id
     * with values. The setting shape uses setting_id with either a values array or a single
     * setting_value. Unused int fields keep their default of 0, and toProto reads 0 as not set.
     */
    public static class GsonFilterCriteria {

        @SerializedName("status_id")
        public int status_id;

        @SerializedName("setting_id")
        public int setting_id;

        @SerializedName("setting_value")
        public int setting_value;

        @SerializedName("values")
        public int[] values;

        /**
         * The status id wins: if both id and setting_id are set, only the status branch runs. In
         * the setting branch, a non-empty values list wins over setting_value. For example,
         * setting_id 3, an empty values list and setting_value 7 give setting_id 3, setting_value
         * 7 and values left null. If neither id is set, every field keeps its default.
         */
        public static GsonFilterCriteria fromProto(Settings.Filter.ActivatedBy activatedBy) {
            GsonFilterCriteria filterCriteria = new GsonFilterCriteria();
            if (activatedBy.id!=null) {
                filterCriteria.status_id = activatedBy.id;
                filterCriteria.values = toIntArray(activatedBy.values);
            } else if (activatedBy.setting_id != null) {
                filterCriteria.setting_id = activatedBy.setting_id;
                int[] intEnum = toIntArray(activatedBy.values);
                if (intEnum.length > 0) {
                    filterCriteria.values = intEnum;
                } else if (activatedBy.setting_value != null) {
                    filterCriteria.setting_value = activatedBy.setting_value;
                }
            }
            return filterCriteria;
        }

        /**
         * Presence is tested with > 0, so a status_id of 0 or below counts as absent and control
         * falls to the setting branch. If both ids are at most 0, an empty ActivatedBy is built.
         * For example, setting_id 3, null values and setting_value 7 take the else path and build
         * setting_id 3 with setting_value 7.
         */
        public Settings.Filter.ActivatedBy toProto() {
            Settings.Filter.ActivatedBy.Builder builder = new Settings.Filter.ActivatedBy.Builder();
            if (status_id > 0) {
                builder.id(status_id);
                builder.values(toIntegerList(values));
            } else if (setting_id > 0) {
                builder.setting_id(setting_id);
                // This local shadows the field, so this.values is written out to read the array.
                List<Integer> values = toIntegerList(this.values);
                if (values.size() > 0) {
                    builder.values(values);
                } else {
                    // setting_value is written even when it is 0, since this branch has only the
                    // values list to decide between the two.
                    builder.setting_value(setting_value);
                }
            }
            return builder.build();
        }

        /**
         * The three ints are compared first. The array check then treats a shared reference,
         * including both null, as equal. One null array against a non-null one is unequal, so a
         * null and an empty array differ.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonFilterCriteria that = (GsonFilterCriteria) o;

            if (setting_id != that.setting_id) return false;
            if (setting_value != that.setting_value) return false;
            if (status_id != that.status_id) return false;
            if (values == that.values) {
                return true;
            }
            if((values == null) || (that.values == null) || (values.length != that.values.length)) {
                return false;
            }

            for(int i=0; i<values.length; ++i) {
                if (values[i] != that.values[i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Uses only setting_id and setting_value. Objects that equals accepts always agree on
         * both, so the hash stays consistent even though status_id and values are left out.
         */
        @Override
        public int hashCode() {
            int result = setting_id;
            result = 31 * result + setting_value;
            return result;
        }
    }

    /**
     * Names a setting by setting_id together with a list of its integer values.
     */
    public static class GsonBlacklist {

        @SerializedName("setting_id")
        public int setting_id;

        @SerializedName("values")
        public int[] values;

        public static GsonBlacklist fromProto(Settings.Filter.Blacklist blacklist) {
            GsonBlacklist gsonBlacklist = new GsonBlacklist();
            gsonBlacklist.setting_id = blacklist.setting_id;
            gsonBlacklist.values = toIntArray(blacklist.values);
            return gsonBlacklist;
        }

        public Settings.Filter.Blacklist toProto() {
            return new Settings.Filter.Blacklist.Builder()
                    .setting_id(this.setting_id)
                    .values(toIntegerList(values))
                    .build();
        }

        /**
         * Arrays.equals compares contents and treats two null arrays as equal, matching the
         * Arrays.hashCode used below.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonBlacklist that = (GsonBlacklist) o;

            if (setting_id != that.setting_id) return false;
            return Arrays.equals(values, that.values);

        }

        @Override
        public int hashCode() {
            int result = setting_id;
            result = 31 * result + Arrays.hashCode(values);
            return result;
        }
    }

    /**
     * A display group identified by key, listing the setting hints and command hints shown under
     * it.
     */
    public static class GsonDisplayHint {
        @SerializedName("key")
        public String key;

        @SerializedName("display_name")
        public String display_name;

        @SerializedName("settings")
        public List<GsonSettingHint> settings;

        @SerializedName("commands")
        public List<GsonCommandHint> commands;

        public static GsonDisplayHint fromProto(Settings.DisplayHint displayHint) {
            List<GsonSettingHint> gsonSettings = new ArrayList<>();
            for (Settings.DisplayHint.SettingHint settingHint : displayHint.settingHints) {
                gsonSettings.add(GsonSettingHint.fromProto(settingHint));
            }

            List<GsonCommandHint> gsonCommands = new ArrayList<>();
            for (Settings.DisplayHint.CommandHint commandHint : displayHint.commandHints) {
                gsonCommands.add(GsonCommandHint.fromProto(commandHint));
            }

            GsonDisplayHint gsonDisplayHint = new GsonDisplayHint();
            gsonDisplayHint.key = displayHint.key;
            gsonDisplayHint.display_name = displayHint.display_name;
            gsonDisplayHint.settings = gsonSettings;
            gsonDisplayHint.commands = gsonCommands;
            return gsonDisplayHint;
        }

        /**
         * settings and commands are both iterated without a null check and must be present.
         */
        public Settings.DisplayHint toProto() {
            List<Settings.DisplayHint.SettingHint> settingsHint = new ArrayList<>();
            for (GsonSettingHint gsonSetting : settings) {
                settingsHint.add(gsonSetting.toProto());
            }

            List<Settings.DisplayHint.CommandHint> commandsHint = new ArrayList<>();
            for (GsonCommandHint gsonCommand : commands) {
                commandsHint.add(gsonCommand.toProto());
            }

            return new Settings.DisplayHint.Builder()
                    .display_name(display_name)
                    .key(key)
                    .commandHints(commandsHint)
                    .settingHints(settingsHint)
                    .build();
        }

        /**
         * key is dereferenced without a null check, so it must be non-null on this object. A null
         * key on the other object only makes the comparison false.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonDisplayHint that = (GsonDisplayHint) o;

            if (!key.equals(that.key)) return false;
            if (display_name != null ? !display_name.equals(that.display_name) : that.display_name != null)
                return false;
            if (settings != null ? !settings.equals(that.settings) : that.settings != null)
                return false;
            return commands != null ? commands.equals(that.commands) : that.commands == null;

        }

        /**
         * Hashes the key alone, which stays consistent because equals requires equal keys. This
         * also means key must be non-null.
         */
        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }

    /**
     * Refers to a command by command_key and orders it by precedence. command_key must be
     * non-null, because equals and hashCode dereference it.
     */
    public static class GsonCommandHint {
        @SerializedName("command_key")
        public String command_key;

        @SerializedName("precedence")
        public int precedence;

        public static GsonCommandHint fromProto(Settings.DisplayHint.CommandHint commandHint) {
            GsonCommandHint gsonCommandHint = new GsonCommandHint();
            gsonCommandHint.command_key = commandHint.command_key;
            gsonCommandHint.precedence = commandHint.precedence;
            return gsonCommandHint;
        }

        public Settings.DisplayHint.CommandHint toProto() {
            return new Settings.DisplayHint.CommandHint.Builder()
                    .command_key(command_key)
                    .precedence(precedence)
                    .build();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonCommandHint that = (GsonCommandHint) o;

            if (precedence != that.precedence) return false;
            return command_key.equals(that.command_key);

        }

        @Override
        public int hashCode() {
            int result = command_key.hashCode();
            result = 31 * result + precedence;
            return result;
        }
    }

    /**
     * Places a setting in a display group, with the widget used to show it and a precedence.
     */
    public static class GsonSettingHint {
        @SerializedName("setting_id")
        public int setting_id;

        /**
         * Kept as text so it binds directly to the JSON's "widget_type" string; toProto resolves
         * it back through WidgetType.valueOfName.
         */
        @SerializedName("widget_type")
        public String widget_type;

        @SerializedName("precedence")
        public int precedence;

        public static GsonSettingHint fromProto(Settings.DisplayHint.SettingHint settingHint) {
            GsonSettingHint gsonSettingHint = new GsonSettingHint();
            gsonSettingHint.setting_id = settingHint.setting_id;
            // The wire enum is first mapped onto the WidgetType model enum, and that enum's
            // toString is stored.
            gsonSettingHint.widget_type = toWidgetType(settingHint.widget_type).toString();
            gsonSettingHint.precedence = settingHint.precedence;
            return gsonSettingHint;
        }

        public Settings.DisplayHint.SettingHint toProto() {
            return new Settings.DisplayHint.SettingHint.Builder()
                    .setting_id(setting_id)
                    .widget_type(toProtoWidgetType(widget_type))
                    .precedence(precedence)
                    .build();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingHint that = (GsonSettingHint) o;

            if (setting_id != that.setting_id) return false;
            if (precedence != that.precedence) return false;
            return widget_type != null ? widget_type.equals(that.widget_type) : that.widget_type == null;

        }

        @Override
        public int hashCode() {
            // Hashes setting_id alone, which equals also requires to match, so the two stay
            // consistent.
            return setting_id;
        }
    }

    /**
     * A command the camera exposes: a key, a label, a url, the network types it runs over, a
     * widget type, and an optional regex with length bounds.
     */
    public static class GsonCommand {
        @SerializedName("key")
        public String key;

        @SerializedName("display_name")
        public String display_name;

        @SerializedName("url")
        public String url;

        @SerializedName("network_types")
        public String[] network_types;

        @SerializedName("widget_type")
        public String widget_type;

        @SerializedName("regex")
        public String regex;

        @SerializedName("max_length")
        public int max_length;

        @SerializedName("min_length")
        public int min_length;

        public static GsonCommand fromProto(Settings.Command cmd) {
            GsonCommand gsonCmd = new GsonCommand();
            gsonCmd.key = cmd.key;
            gsonCmd.display_name = cmd.display_name;
            gsonCmd.url = cmd.url;
            // Copies the list into an array sized to match; cmd.network_types must be non-null.
            gsonCmd.network_types = cmd.network_types.toArray(new String[cmd.network_types.size()]);
            gsonCmd.widget_type = toWidgetType(cmd.widget_type).toString();
            gsonCmd.regex = cmd.regex;
            // A null length on the Settings side becomes 0 here, and toProto turns any value of 0
            // or below back into null. So 32 passes through unchanged, and an absent bound stays
            // absent.
            gsonCmd.max_length = cmd.max_length == null ? 0 : cmd.max_length;
            gsonCmd.min_length = cmd.min_length == null ? 0 : cmd.min_length;
            return gsonCmd;
        }

        /**
         * When network_types is null, this method assigns {"wifi"} to the field itself, so the
         * object stays changed after the call, and later equals checks see the new array.
         */
        public Settings.Command toProto() {
            if (network_types == null) {
                network_types = new String[] {"wifi"};
            }
            return new Settings.Command.Builder()
                    .key(key)
                    .display_name(display_name)
                    .url(url)
                    .widget_type(toProtoWidgetType(widget_type))
                    .network_types(Arrays.asList(network_types))
                    .regex(regex)
                    .max_length(max_length>0? max_length : null)
                    .min_length(min_length>0? min_length : null)
                    .build();
        }

        /**
         * Ints are compared first, then key, which must be non-null on this object. network_types
         * goes through Arrays.equals, which compares contents and treats two null arrays as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonCommand that = (GsonCommand) o;

            if (min_length != that.min_length) return false;
            if (max_length != that.max_length) return false;
            if (!key.equals(that.key)) return false;
            if (display_name != null ? !display_name.equals(that.display_name) : that.display_name != null)
                return false;
            if (url != null ? !url.equals(that.url) : that.url != null) return false;
            if (!Arrays.equals(network_types, that.network_types)) return false;
            if (widget_type != null ? !widget_type.equals(that.widget_type) : that.widget_type != null)
                return false;
            return regex != null ? regex.equals(that.regex) : that.regex == null;

        }

        @Override
        public int hashCode() {
            // Hashes the key alone, consistent with equals, which requires equal keys.
            return key.hashCode();
        }
    }

    /**
     * One entry in the JSON "services" block. It is only read from JSON and never converted to
     * Settings.
     */
    public static class CameraService {
        @SerializedName("supported")
        public boolean supported;

        @SerializedName("version")
        public int version;

        @SerializedName("description")
        public String description;

        @SerializedName("url")
        public String url;

    }

    /**
     * Each field binds one named key of the "services" object, and a key missing from the JSON
     * leaves its field null.
     */
    public static class GsonCameraServices {
        @SerializedName("supports_app_clipping")
        public CameraService supports_app_clipping;

        @SerializedName("platform_auth")
        public CameraService platform_auth;

        @SerializedName("fw_update")
        public CameraService fw_update;

        @SerializedName("media_list")
        public CameraService media_list;

        @SerializedName("media_metadata")
        public CameraService media_metadata;

        @SerializedName("live_stream_start")
        public CameraService live_stream_start;

        @SerializedName("live_stream_stop")
        public CameraService live_stream_stop;

        @SerializedName("live_stream_start_v2")
        public CameraService live_stream_start_v2;

        @SerializedName("live_stream_stop_v2")
        public CameraService live_stream_stop_v2;

        @SerializedName("analytics_file_get")
        public CameraService analytics_file_get;

        @SerializedName("analytics_file_clear")
        public CameraService analytics_file_clear;

    }

    /**
     * Camera identity and network details from the JSON "info" block. These fields are only read
     * from JSON and are not carried into Settings.
     */
    public static class CameraInfo {
        @SerializedName("serial_number")
        public String serial_number;

        @SerializedName("board_type")
        public String board_type;

        @SerializedName("model_name")
        public String model_name;

        @SerializedName("model_number")
        public int model_number;

        @SerializedName("firmware_version")
        public String firmware_version;

        @SerializedName("ap_ssid")
        public String ap_ssid;

        @SerializedName("ap_mac")
        public String ap_mac;

        @SerializedName("ap_has_default_credentials")
        public String ap_has_default_credentials;

        @SerializedName("git_sha1")
        public String git_sha1;

        public String bluetooth_address;
        /**
         * Gson creates this class through its no-argument constructor, which runs the field
         * initializers, so a document without "lens_count" leaves 1 here rather than 0.
         */
        @SerializedName("lens_count")
        public int lens_count = 1;
    }

    /**
     * Links a camera mode_value and sub_mode_value to a wsdk mode, a wsdk mode group and a mapping
     * type. The three enum fields are read from JSON by the adapters registered in newInstance.
     */
    public static class CameraModeMap {
        @Expose
        @SerializedName("wsdk_mode_key")
        public Settings.ModeMap.WsdkMode wsdkModeKey;

        @Expose
        @SerializedName("wsdk_mode_group_key")
        public Settings.ModeMap.WsdkModeGroup wsdkModeGroupKey;

        @Expose
        @SerializedName("mode_value")
        public int modeValue;

        @Expose
        @SerializedName("sub_mode_value")
        public int subModeValue;

        @Expose
        @SerializedName("mapping_type")
        public Settings.ModeMap.Mapping mappingType;

        public CameraModeMap() {
        }

        public static CameraModeMap fromProto(Settings.ModeMap mode) {
            CameraModeMap under = new CameraModeMap();
            under.mappingType = mode.mapping_type;
            under.modeValue = mode.mode_value;
            under.subModeValue = mode.sub_mode_value;
            under.wsdkModeGroupKey = mode.wsdk_mode_group;
            under.wsdkModeKey = mode.wsdk_mode;
            return under;
        }

        public Settings.ModeMap toProto() {
            return new Settings.ModeMap.Builder()
                    .mapping_type(mappingType)
                    .mode_value(modeValue)
                    .sub_mode_value(subModeValue)
                    .wsdk_mode(wsdkModeKey)
                    .wsdk_mode_group(wsdkModeGroupKey)
                    .build();
        }

        /**
         * The enum fields are compared with == because each enum constant is a single instance,
         * and this also treats two nulls as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CameraModeMap that = (CameraModeMap) o;

            if (modeValue != that.modeValue) return false;
            if (subModeValue != that.subModeValue) return false;
            if (mappingType != that.mappingType) return false;
            if (wsdkModeGroupKey != that.wsdkModeGroupKey) return false;
            return wsdkModeKey == that.wsdkModeKey;

        }

        @Override
        public int hashCode() {
            int result = mappingType != null ? mappingType.hashCode() : 0;
            result = 31 * result + modeValue;
            result = 31 * result + subModeValue;
            result = 31 * result + (wsdkModeGroupKey != null ? wsdkModeGroupKey.hashCode() : 0);
            result = 31 * result + (wsdkModeKey != null ? wsdkModeKey.hashCode() : 0);
            return result;
        }
    }

    /**
     * Internal use only
     */
    static WidgetType toWidgetType(Settings.WidgetType widgetType) {
        // A switch on a null enum throws NullPointerException, so widgetType must be non-null. Two
        // constants change spelling between the enums: ReadOnly becomes Readonly and WebView
        // becomes Webview. Any constant not listed, such as Settings.WidgetType.Unknown, falls to
        // the default and yields WidgetType.Unknown.
        switch (widgetType) {
            case Button:
                return WidgetType.Button;
            case Child:
                return WidgetType.Child;
            case EditText:
                return WidgetType.EditText;
            case Empty:
                return WidgetType.Empty;
            case ReadOnly:
                return WidgetType.Readonly;
            case Select:
                return WidgetType.Select;
            case Slider:
                return WidgetType.Slider;
            case WebView:
                return WidgetType.Webview;
            case Toggle:
                return WidgetType.Toggle;
            default:
                return WidgetType.Unknown;
        }
    }

    /**
     * Internal use only
     */
    static Settings.WidgetType toProtoWidgetType(String widgetType) {
        // The text is resolved to the model enum by WidgetType.valueOfName first, then mapped by
        // the enum overload below.
        WidgetType w = WidgetType.valueOfName(widgetType);
        return toProtoWidgetType(w);
    }
    /**
     * Mirror of toWidgetType, with the same respellings in reverse: Readonly becomes ReadOnly and
     * Webview becomes WebView. Any model constant not listed, such as WidgetType.Unknown, maps to
     * Settings.WidgetType.Unknown. A null argument throws NullPointerException at the switch.
     */
    static Settings.WidgetType toProtoWidgetType(WidgetType widgetType) {
        switch (widgetType) {
            case Button:
                return Settings.WidgetType.Button;
            case Child:
                return Settings.WidgetType.Child;
            case EditText:
                return Settings.WidgetType.EditText;
            case Empty:
                return Settings.WidgetType.Empty;
            case Readonly:
                return Settings.WidgetType.ReadOnly;
            case Select:
                return Settings.WidgetType.Select;
            case Slider:
                return Settings.WidgetType.Slider;
            case Webview:
                return Settings.WidgetType.WebView;
            case Toggle:
                return Settings.WidgetType.Toggle;
            default:
                return Settings.WidgetType.Unknown;
        }
    }

    /**
     * Converts the Gson-side int arrays into the List<Integer> form the Settings builders take.
     */
    static List<Integer> toIntegerList(int[] data) {
        return GpNumberUtils.toIntegerList(data);
    }

    /**
     * Converts Settings integer lists into the int arrays the Gson-side fields hold.
     */
    static int[] toIntArray(List<Integer> l) {
        return GpNumberUtils.toIntArray(l);
    }

    /**
     * Converts Settings.ModeMap.Mapping to and from the lowercase strings "read", "read_write" and
     * "write".
     */
    static class MappingAdapter extends TypeAdapter<Settings.ModeMap.Mapping> {
        @Override
        public void write(JsonWriter out, Settings.ModeMap.Mapping value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            // Any constant other than the three listed, MappingUnknown for example, leaves ret
            // null. JsonWriter.value with a null string writes a JSON null, so such a value is
            // written the same way as a null reference.
            String ret = null;
            switch (value) {
                case Read:
                    ret = "read";
                    break;
                case ReadWrite:
                    ret = "read_write";
                    break;
                case Write:
                    ret = "write";
                    break;
                default:
                    break;
            }
            out.value(ret);
        }

        /**
         * An explicit JSON null is consumed and returned as null. Any string not listed maps to
         * MappingUnknown instead of failing, so an unknown mapping in camera data does not abort
         * the parse.
         */
        @Override
        public Settings.ModeMap.Mapping read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String json = in.nextString();
            switch (json) {
                case "read_write":
                    return Settings.ModeMap.Mapping.ReadWrite;
                case "read":
                    return Settings.ModeMap.Mapping.Read;
                case "write":
                    return Settings.ModeMap.Mapping.Write;
                default:
                    return Settings.ModeMap.Mapping.MappingUnknown;
            }
        }
    }

    static class ModeAdapter extends TypeAdapter<Settings.ModeMap.WsdkMode> {

        @Override
        public void write(JsonWriter jsonWriter, Settings.ModeMap.WsdkMode wsdkMode) throws IOException {
            if (wsdkMode == null) {
                jsonWriter.nullValue();
                return;
            }
        }

        /**
         * Gson picks an adapter by the field's declared type. So "video" and "photo" give a
         * WsdkMode here but a WsdkModeGroup in ModeGroupAdapter. Strings are matched exactly and
         * case-sensitively; for example, "photo_time_lapse" yields TimeLapse, and anything
         * unlisted yields ModeUnknown.
         */
        @Override
        public Settings.ModeMap.WsdkMode read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            String value = jsonReader.nextString();
            switch (value) {
                case "video":
                    return Settings.ModeMap.WsdkMode.Video;
                case "photo":
                    return Settings.ModeMap.WsdkMode.Photo;
                case "burst":
                    return Settings.ModeMap.WsdkMode.Burst;
                case "night":
                    return Settings.ModeMap.WsdkMode.Night;
                case "photo_time_lapse":
                    return Settings.ModeMap.WsdkMode.TimeLapse;
                case "photo_night_lapse":
                    return Settings.ModeMap.WsdkMode.NightLapse;
                case "video_plus_photo":
                    return Settings.ModeMap.WsdkMode.VideoPlusPhoto;
                case "looping":
                    return Settings.ModeMap.WsdkMode.Looping;
                case "video_time_lapse":
                    return Settings.ModeMap.WsdkMode.VideoTimeLapse;
                default:
                    return Settings.ModeMap.WsdkMode.ModeUnknown;
            }
        }
    }

    static class ModeGroupAdapter extends TypeAdapter<Settings.ModeMap.WsdkModeGroup> {
        @Override
        public void write(JsonWriter jsonWriter, Settings.ModeMap.WsdkModeGroup wsdkModeGroup) throws IOException {
            if (wsdkModeGroup == null) {
                jsonWriter.nullValue();
                return;
            }
        }

        /**
         * Same pattern as the mode adapter: JSON null gives null, the three known strings map to
         * their groups, and any other string gives GroupUnknown.
         */
        @Override
        public Settings.ModeMap.WsdkModeGroup read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            String json = jsonReader.nextString();
            switch (json) {
                case "video":
                    return Settings.ModeMap.WsdkModeGroup.GroupVideo;
                case "multishot":
                    return Settings.ModeMap.WsdkModeGroup.GroupMultishot;
                case "photo":
                    return Settings.ModeMap.WsdkModeGroup.GroupPhoto;
                default:
                    return Settings.ModeMap.WsdkModeGroup.GroupUnknown;
            }
        }
    }
}
