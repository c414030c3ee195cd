/*
 * A Wire protobuf model of a camera settings description. A root message holds three optional
 * version numbers and five repeated lists of nested messages: modes with their settings and
 * options, filters, display hints, commands and mode maps, together with the enums they use. Every
 * message class has the same shape: immutable public fields, a Builder with mutable lists, and a
 * private ProtoAdapter. The adapter's decode fills a Builder tag by tag and calls build(), and its
 * encode writes the known fields in tag order followed by any unknown fields kept from decoding.
 * encodedSize must agree with encode byte for byte, because each nested message is written after
 * its length.
 */
package com.torterex.wsdk.domain.camera.network.dto.settings;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * Protobuf form of the camera settings JSON, built by GsonSettingModels.toProto() and cached
 * encoded per firmware version. Every field is optional; the lists are repeated messages.
 */
public final class Settings extends AndroidMessage<Settings, Settings.Builder> {
  public static final ProtoAdapter<Settings> ADAPTER = new ProtoAdapter_Settings();

  /**
   * Parcelling goes through ADAPTER, so a Settings crosses a Parcel as its protobuf bytes. ADAPTER
   * must stay declared above this line: static fields initialise in order, and a later ADAPTER
   * would hand null to newCreator.
   */
  public static final Parcelable.Creator<Settings> CREATOR = AndroidMessage.newCreator(ADAPTER);

  /**
   * A fixed Java serialization id; changing it makes instances serialized under the old id
   * unreadable.
   */
  private static final long serialVersionUID = 0L;

  /**
   * This class never assigns the DEFAULT_ values. An absent version field decodes as null, and a
   * caller who wants 0 must substitute the default itself.
   */
  public static final Integer DEFAULT_VERSION_MAJOR = 0;

  public static final Integer DEFAULT_VERSION_MINOR = 0;

  public static final Integer DEFAULT_SCHEMA_VERSION = 0;

  /**
   * Optional int on tag 1. When it is null, encodedSize does not count it and encode does not
   * write it.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer version_major;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer version_minor;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer schema_version;

  /**
   * Repeated message on tag 4. Each Mode is one length-delimited entry, and the list keeps the
   * order in which entries were decoded or added.
   */
  @WireField(
      tag = 4,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Mode#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Mode> modes;

  /**
   * Tag 5. Order is kept, so two Settings holding the same filters in a different order are not
   * equal.
   */
  @WireField(
      tag = 5,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Filter#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Filter> filters;

  /**
   * Tag 6, one DisplayHint per entry.
   */
  @WireField(
      tag = 6,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$DisplayHint#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<DisplayHint> displayHints;

  /**
   * Tag 7, one Command per entry.
   */
  @WireField(
      tag = 7,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Command#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Command> commands;

  /**
   * Tag 8, one ModeMap per entry.
   */
  @WireField(
      tag = 8,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$ModeMap#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ModeMap> modeMaps;

  /**
   * The same as the full constructor with no unknown fields, which is the form used to build a
   * message by hand.
   */
  public Settings(Integer version_major, Integer version_minor, Integer schema_version,
      List<Mode> modes, List<Filter> filters, List<DisplayHint> displayHints,
      List<Command> commands, List<ModeMap> modeMaps) {
    this(version_major, version_minor, schema_version, modes, filters, displayHints, commands,
        modeMaps, ByteString.EMPTY);
  }

  /**
   * Each list is copied into an immutable list. The message therefore cannot be changed through
   * its fields, and later edits to the caller's lists do not reach it.
   */
  public Settings(Integer version_major, Integer version_minor, Integer schema_version,
      List<Mode> modes, List<Filter> filters, List<DisplayHint> displayHints,
      List<Command> commands, List<ModeMap> modeMaps, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.version_major = version_major;
    this.version_minor = version_minor;
    this.schema_version = schema_version;
    this.modes = Internal.immutableCopyOf("modes", modes);
    this.filters = Internal.immutableCopyOf("filters", filters);
    this.displayHints = Internal.immutableCopyOf("displayHints", displayHints);
    this.commands = Internal.immutableCopyOf("commands", commands);
    this.modeMaps = Internal.immutableCopyOf("modeMaps", modeMaps);
  }

  /**
   * The builder gets mutable copies of the lists, so adding to builder.modes never changes this
   * message. Unknown fields are carried over, so rebuilding keeps them.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.version_major = version_major;
    builder.version_minor = version_minor;
    builder.schema_version = schema_version;
    builder.modes = Internal.copyOf("modes", modes);
    builder.filters = Internal.copyOf("filters", filters);
    builder.displayHints = Internal.copyOf("displayHints", displayHints);
    builder.commands = Internal.copyOf("commands", commands);
    builder.modeMaps = Internal.copyOf("modeMaps", modeMaps);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Unknown fields count: two messages with equal declared fields but different unknown bytes are
   * not equal. Internal.equals treats two nulls as equal, and list comparison depends on element
   * order.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Settings)) return false;
    Settings o = (Settings) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(version_major, o.version_major)
        && Internal.equals(version_minor, o.version_minor)
        && Internal.equals(schema_version, o.schema_version)
        && modes.equals(o.modes)
        && filters.equals(o.filters)
        && displayHints.equals(o.displayHints)
        && commands.equals(o.commands)
        && modeMaps.equals(o.modeMaps);
  }

  /**
   * The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. Each step
   * multiplies by 37 and adds the next field's hash, and a null field adds 0. All fields are
   * final, so the cache never goes stale.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (version_major != null ? version_major.hashCode() : 0);
      result = result * 37 + (version_minor != null ? version_minor.hashCode() : 0);
      result = result * 37 + (schema_version != null ? schema_version.hashCode() : 0);
      result = result * 37 + modes.hashCode();
      result = result * 37 + filters.hashCode();
      result = result * 37 + displayHints.hashCode();
      result = result * 37 + commands.hashCode();
      result = result * 37 + modeMaps.hashCode();
      super.hashCode = result;
    }
    return result;
  }

  /**
   * Only set fields are printed. With version_major 2 and schema_version 5 the builder holds ",
   * version_major=2, schema_version=5", and replacing the first two characters gives
   * "Settings{version_major=2, schema_version=5}". With nothing set, StringBuilder.replace clamps
   * its end to the empty length, giving "Settings{}".
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (version_major != null) builder.append(", version_major=").append(version_major);
    if (version_minor != null) builder.append(", version_minor=").append(version_minor);
    if (schema_version != null) builder.append(", schema_version=").append(schema_version);
    if (!modes.isEmpty()) builder.append(", modes=").append(modes);
    if (!filters.isEmpty()) builder.append(", filters=").append(filters);
    if (!displayHints.isEmpty()) builder.append(", displayHints=").append(displayHints);
    if (!commands.isEmpty()) builder.append(", commands=").append(commands);
    if (!modeMaps.isEmpty()) builder.append(", modeMaps=").append(modeMaps);
    return builder.replace(0, 2, "Settings{").append('}').toString();
  }

  /**
   * A mutable staging object used by decode and by callers. Its public fields can be assigned
   * directly, which skips the null-element checks done by the setters.
   */
  public static final class Builder extends Message.Builder<Settings, Builder> {
    public Integer version_major;

    public Integer version_minor;

    public Integer schema_version;

    public List<Mode> modes;

    public List<Filter> filters;

    public List<DisplayHint> displayHints;

    public List<Command> commands;

    public List<ModeMap> modeMaps;

    /**
     * The lists start empty and non-null because decode appends to them directly with add().
     */
    public Builder() {
      modes = Internal.newMutableList();
      filters = Internal.newMutableList();
      displayHints = Internal.newMutableList();
      commands = Internal.newMutableList();
      modeMaps = Internal.newMutableList();
    }

    /**
     * Passing null clears the value, so the field is left out of the encoding.
     */
    public Builder version_major(Integer version_major) {
      this.version_major = version_major;
      return this;
    }

    public Builder version_minor(Integer version_minor) {
      this.version_minor = version_minor;
      return this;
    }

    public Builder schema_version(Integer schema_version) {
      this.schema_version = schema_version;
      return this;
    }

    /**
     * Stores the caller's list itself after rejecting null elements. Changes made to that list
     * before build() are included, and build() then copies it.
     */
    public Builder modes(List<Mode> modes) {
      Internal.checkElementsNotNull(modes);
      this.modes = modes;
      return this;
    }

    public Builder filters(List<Filter> filters) {
      Internal.checkElementsNotNull(filters);
      this.filters = filters;
      return this;
    }

    public Builder displayHints(List<DisplayHint> displayHints) {
      Internal.checkElementsNotNull(displayHints);
      this.displayHints = displayHints;
      return this;
    }

    public Builder commands(List<Command> commands) {
      Internal.checkElementsNotNull(commands);
      this.commands = commands;
      return this;
    }

    public Builder modeMaps(List<ModeMap> modeMaps) {
      Internal.checkElementsNotNull(modeMaps);
      this.modeMaps = modeMaps;
      return this;
    }

    /**
     * Settings has no required field, so build() cannot fail on a missing value. It takes a
     * snapshot of the current lists, so the builder can still be used afterwards.
     */
    @Override
    public Settings build() {
      return new Settings(version_major, version_minor, schema_version, modes, filters,
          displayHints, commands, modeMaps, super.buildUnknownFields());
    }
  }

  /**
   * LENGTH_DELIMITED, because a Settings, like every nested message here, is written as a byte
   * string preceded by its length.
   */
  private static final class ProtoAdapter_Settings extends ProtoAdapter<Settings> {
    ProtoAdapter_Settings() {
      super(FieldEncoding.LENGTH_DELIMITED, Settings.class);
    }

    /**
     * Must equal the bytes encode writes. For version_major 1 alone, one key byte (tag 1, varint
     * type) and one value byte give 2. An empty list adds 0, because a repeated field with no
     * elements writes nothing.
     */
    @Override
    public int encodedSize(Settings value) {
      return (value.version_major != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.version_major) : 0)
          + (value.version_minor != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.version_minor) : 0)
          + (value.schema_version != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.schema_version) : 0)
          + Mode.ADAPTER.asRepeated().encodedSizeWithTag(4, value.modes)
          + Filter.ADAPTER.asRepeated().encodedSizeWithTag(5, value.filters)
          + DisplayHint.ADAPTER.asRepeated().encodedSizeWithTag(6, value.displayHints)
          + Command.ADAPTER.asRepeated().encodedSizeWithTag(7, value.commands)
          + ModeMap.ADAPTER.asRepeated().encodedSizeWithTag(8, value.modeMaps)
          + value.unknownFields().size();
    }

    /**
     * Known fields go out in tag order, followed by the stored unknown field bytes. An unknown
     * field that arrived between known ones therefore comes back at the end: re-encoding can
     * reorder bytes while still decoding to an equal message.
     */
    @Override
    public void encode(ProtoWriter writer, Settings value) throws IOException {
      if (value.version_major != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.version_major);
      if (value.version_minor != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version_minor);
      if (value.schema_version != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.schema_version);
      Mode.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.modes);
      Filter.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.filters);
      DisplayHint.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.displayHints);
      Command.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.commands);
      ModeMap.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.modeMaps);
      writer.writeBytes(value.unknownFields());
    }

    /**
     * beginMessage and endMessage mark the span of this message inside the reader, and nextTag
     * returns -1 at its end. A scalar tag seen twice keeps its last value. Repeated tags append in
     * arrival order, even when their entries are mixed with other tags.
     */
    @Override
    public Settings decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.version_major(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.version_minor(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.schema_version(ProtoAdapter.INT32.decode(reader)); break;
          // Each tag-4 entry decodes into one complete Mode, including its nested settings, before
          // the loop moves on.
          case 4: builder.modes.add(Mode.ADAPTER.decode(reader)); break;
          case 5: builder.filters.add(Filter.ADAPTER.decode(reader)); break;
          case 6: builder.displayHints.add(DisplayHint.ADAPTER.decode(reader)); break;
          case 7: builder.commands.add(Command.ADAPTER.decode(reader)); break;
          case 8: builder.modeMaps.add(ModeMap.ADAPTER.decode(reader)); break;
          // An unrecognised tag is read in its own wire encoding and kept with its tag number, so
          // fields from a newer schema survive a decode and re-encode.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // The Builder accepts whatever was decoded, because no field is required.
      return builder.build();
    }

    /**
     * Keeps every declared value. Only unknown fields are removed: here, and through
     * redactElements in every nested message of each list.
     */
    @Override
    public Settings redact(Settings value) {
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.modes, Mode.ADAPTER);
      Internal.redactElements(builder.filters, Filter.ADAPTER);
      Internal.redactElements(builder.displayHints, DisplayHint.ADAPTER);
      Internal.redactElements(builder.commands, Command.ADAPTER);
      Internal.redactElements(builder.modeMaps, ModeMap.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * How the app shows a setting or command. Unknown (0) is the default for a missing or
   * unrecognised value.
   */
  public enum WidgetType implements WireEnum {
    Unknown(0),

    Button(1),

    Child(2),

    EditText(3),

    Empty(4),

    ReadOnly(5),

    Select(6),

    Slider(7),

    Toggle(8),

    WebView(9),
    ;

    /**
     * Encodes a constant as the varint of its getValue(). Decoding a number with no constant
     * throws EnumConstantNotFoundException, which the message decoders in this file catch.
     */
    public static final ProtoAdapter<WidgetType> ADAPTER = ProtoAdapter.newEnumAdapter(WidgetType.class);

    private final int value;

    /**
     * This constructor fixes each constant's number, and that number is the only value encoding
     * uses.
     */
    private WidgetType(int value) {
      this.value = value;
    }

    /**
     * Maps a wire number back to its constant; any other number gives null.
     */
    public static WidgetType fromValue(int value) {
      // The cases must list exactly the constructor numbers. fromValue(7) gives Slider, whose
      // getValue() is 7, so a number read back maps to the constant that wrote it.
      switch (value) {
        case 0: return Unknown;
        case 1: return Button;
        case 2: return Child;
        case 3: return EditText;
        case 4: return Empty;
        case 5: return ReadOnly;
        case 6: return Select;
        case 7: return Slider;
        case 8: return Toggle;
        case 9: return WebView;
        default: return null;
      }
    }

    /**
     * The number written on the wire. Changing it makes bytes encoded earlier decode as a
     * different constant or as an unknown number.
     */
    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * One camera mode (settings JSON "modes" entry) and the settings it groups.
   */
  public static final class Mode extends AndroidMessage<Mode, Mode.Builder> {
    public static final ProtoAdapter<Mode> ADAPTER = new ProtoAdapter_Mode();

    public static final Parcelable.Creator<Mode> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * None of these defaults is applied by this class; an absent display_name, path_segment or
     * value stays null.
     */
    public static final String DEFAULT_DISPLAY_NAME = "";

    public static final String DEFAULT_PATH_SEGMENT = "";

    public static final Integer DEFAULT_VALUE = 0;

    /**
     * Optional string on tag 1, written as a length followed by its UTF-8 bytes.
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String display_name;

    /**
     * Optional string on tag 2.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String path_segment;

    /**
     * Optional int on tag 3.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer value;

    /**
     * Tag 4, repeated Setting messages, each carrying its own options.
     */
    @WireField(
        tag = 4,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Mode$Setting#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<Setting> settings;

    /**
     * The convenience form with no unknown fields.
     */
    public Mode(String display_name, String path_segment, Integer value, List<Setting> settings) {
      this(display_name, path_segment, value, settings, ByteString.EMPTY);
    }

    /**
     * The settings list is copied into an immutable list, just as in Settings.
     */
    public Mode(String display_name, String path_segment, Integer value, List<Setting> settings,
        ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.display_name = display_name;
      this.path_segment = path_segment;
      this.value = value;
      this.settings = Internal.immutableCopyOf("settings", settings);
    }

    /**
     * Gives a mutable copy of settings plus the unknown fields, so build() without changes returns
     * an equal Mode.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.display_name = display_name;
      builder.path_segment = path_segment;
      builder.value = value;
      builder.settings = Internal.copyOf("settings", settings);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * The order of settings matters, and unknown fields are compared first.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Mode)) return false;
      Mode o = (Mode) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(display_name, o.display_name)
          && Internal.equals(path_segment, o.path_segment)
          && Internal.equals(value, o.value)
          && settings.equals(o.settings);
    }

    /**
     * Cached like Settings.hashCode. A null string or value adds 0 before the next multiply by 37.
     */
    @Override
    public int hashCode() {
      int result = super.hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (display_name != null ? display_name.hashCode() : 0);
        result = result * 37 + (path_segment != null ? path_segment.hashCode() : 0);
        result = result * 37 + (value != null ? value.hashCode() : 0);
        result = result * 37 + settings.hashCode();
        super.hashCode = result;
      }
      return result;
    }

    /**
     * For display_name "Video" and value 1 the result is "Mode{display_name=Video, value=1}"; a
     * null path_segment and an empty settings list are left out.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (display_name != null) builder.append(", display_name=").append(display_name);
      if (path_segment != null) builder.append(", path_segment=").append(path_segment);
      if (value != null) builder.append(", value=").append(value);
      if (!settings.isEmpty()) builder.append(", settings=").append(settings);
      return builder.replace(0, 2, "Mode{").append('}').toString();
    }

    /**
     * The staging form that ProtoAdapter_Mode.decode fills.
     */
    public static final class Builder extends Message.Builder<Mode, Builder> {
      public String display_name;

      public String path_segment;

      public Integer value;

      public List<Setting> settings;

      /**
       * Starts non-null so that decode can append settings directly.
       */
      public Builder() {
        settings = Internal.newMutableList();
      }

      public Builder display_name(String display_name) {
        this.display_name = display_name;
        return this;
      }

      public Builder path_segment(String path_segment) {
        this.path_segment = path_segment;
        return this;
      }

      public Builder value(Integer value) {
        this.value = value;
        return this;
      }

      /**
       * Keeps the passed list itself after checking its elements; build() makes the copy.
       */
      public Builder settings(List<Setting> settings) {
        Internal.checkElementsNotNull(settings);
        this.settings = settings;
        return this;
      }

      /**
       * Never fails, because Mode has no required field.
       */
      @Override
      public Mode build() {
        return new Mode(display_name, path_segment, value, settings, super.buildUnknownFields());
      }
    }

    /**
     * The nested codec; Settings' encode calls it once for each Mode in its list.
     */
    private static final class ProtoAdapter_Mode extends ProtoAdapter<Mode> {
      ProtoAdapter_Mode() {
        super(FieldEncoding.LENGTH_DELIMITED, Mode.class);
      }

      /**
       * For display_name "Video" alone, the key byte, the length byte 5 and five UTF-8 bytes make
       * 7. Each Setting adds its key byte, its length varint and its own encodedSize.
       */
      @Override
      public int encodedSize(Mode value) {
        return (value.display_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.display_name) : 0)
            + (value.path_segment != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.path_segment) : 0)
            + (value.value != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.value) : 0)
            + Setting.ADAPTER.asRepeated().encodedSizeWithTag(4, value.settings)
            + value.unknownFields().size();
      }

      /**
       * Fields are written in tag order, with unknown bytes last, matching the sum in encodedSize.
       */
      @Override
      public void encode(ProtoWriter writer, Mode value) throws IOException {
        if (value.display_name != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_name);
        if (value.path_segment != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.path_segment);
        if (value.value != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.value);
        Setting.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.settings);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * A repeated display_name tag keeps the last string, while settings entries accumulate.
       */
      @Override
      public Mode decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.display_name(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.path_segment(ProtoAdapter.STRING.decode(reader)); break;
            case 3: builder.value(ProtoAdapter.INT32.decode(reader)); break;
            // Each entry is a complete Setting, including its options.
            case 4: builder.settings.add(Setting.ADAPTER.decode(reader)); break;
            // Unrecognised tags are kept as unknown fields of this Mode, not of the enclosing
            // Settings.
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }

      /**
       * Drops the unknown fields of the Mode, its settings and their options, and keeps every
       * declared value.
       */
      @Override
      public Mode redact(Mode value) {
        Builder builder = value.newBuilder();
        Internal.redactElements(builder.settings, Setting.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    /**
     * One camera setting of a mode: its id, URL path segment, label and options.
     */
    public static final class Setting extends AndroidMessage<Setting, Setting.Builder> {
      /**
       * The codec Mode uses for each tag-4 entry.
       */
      public static final ProtoAdapter<Setting> ADAPTER = new ProtoAdapter_Setting();

      public static final Parcelable.Creator<Setting> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      /**
       * These defaults are not applied; absent fields stay null.
       */
      public static final String DEFAULT_DISPLAY_NAME = "";

      public static final String DEFAULT_PATH_SEGMENT = "";

      public static final Integer DEFAULT_ID = 0;

      /**
       * Optional string on tag 1.
       */
      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String display_name;

      /**
       * Optional string on tag 2.
       */
      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String path_segment;

      /**
       * Optional int on tag 3.
       */
      @WireField(
          tag = 3,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer id;

      /**
       * Tag 4, one SettingOption per entry, in order.
       */
      @WireField(
          tag = 4,
          adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Mode$Setting$SettingOption#ADAPTER",
          label = WireField.Label.REPEATED
      )
      public final List<SettingOption> options;

      /**
       * The convenience form with empty unknown fields.
       */
      public Setting(String display_name, String path_segment, Integer id, List<SettingOption> options) {
        this(display_name, path_segment, id, options, ByteString.EMPTY);
      }

      /**
       * options is copied into an immutable list, so the Setting cannot change after construction.
       */
      public Setting(String display_name, String path_segment, Integer id, List<SettingOption> options,
          ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.display_name = display_name;
        this.path_segment = path_segment;
        this.id = id;
        this.options = Internal.immutableCopyOf("options", options);
      }

      /**
       * The builder gets its own mutable copy of options.
       */
      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.display_name = display_name;
        builder.path_segment = path_segment;
        builder.id = id;
        builder.options = Internal.copyOf("options", options);
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      /**
       * Equal only when the options match in the same order and the unknown fields match.
       */
      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Setting)) return false;
        Setting o = (Setting) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(display_name, o.display_name)
            && Internal.equals(path_segment, o.path_segment)
            && Internal.equals(id, o.id)
            && options.equals(o.options);
      }

      /**
       * The same cached 37-fold hash. options contributes its list hash, which depends on element
       * order.
       */
      @Override
      public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (display_name != null ? display_name.hashCode() : 0);
          result = result * 37 + (path_segment != null ? path_segment.hashCode() : 0);
          result = result * 37 + (id != null ? id.hashCode() : 0);
          result = result * 37 + options.hashCode();
          super.hashCode = result;
        }
        return result;
      }

      /**
       * Each option prints through its own toString, giving for example "Setting{id=2,
       * options=[SettingOption{value=0}, SettingOption{value=1}]}".
       */
      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (display_name != null) builder.append(", display_name=").append(display_name);
        if (path_segment != null) builder.append(", path_segment=").append(path_segment);
        if (id != null) builder.append(", id=").append(id);
        if (!options.isEmpty()) builder.append(", options=").append(options);
        return builder.replace(0, 2, "Setting{").append('}').toString();
      }

      /**
       * The staging form filled by ProtoAdapter_Setting.decode.
       */
      public static final class Builder extends Message.Builder<Setting, Builder> {
        public String display_name;

        public String path_segment;

        public Integer id;

        public List<SettingOption> options;

        public Builder() {
          // Starts non-null so that decode can add options directly.
          options = Internal.newMutableList();
        }

        public Builder display_name(String display_name) {
          this.display_name = display_name;
          return this;
        }

        public Builder path_segment(String path_segment) {
          this.path_segment = path_segment;
          return this;
        }

        public Builder id(Integer id) {
          this.id = id;
          return this;
        }

        /**
         * Keeps the caller's list after rejecting null elements.
         */
        public Builder options(List<SettingOption> options) {
          Internal.checkElementsNotNull(options);
          this.options = options;
          return this;
        }

        /**
         * No field is required, so there is nothing to check.
         */
        @Override
        public Setting build() {
          return new Setting(display_name, path_segment, id, options, super.buildUnknownFields());
        }
      }

      /**
       * The nested codec that Mode calls for each Setting.
       */
      private static final class ProtoAdapter_Setting extends ProtoAdapter<Setting> {
        ProtoAdapter_Setting() {
          super(FieldEncoding.LENGTH_DELIMITED, Setting.class);
        }

        /**
         * For id 300 alone, one key byte plus a two-byte varint (300 needs 9 bits, at 7 bits per
         * byte) gives 3 bytes.
         */
        @Override
        public int encodedSize(Setting value) {
          return (value.display_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.display_name) : 0)
              + (value.path_segment != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.path_segment) : 0)
              + (value.id != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.id) : 0)
              + SettingOption.ADAPTER.asRepeated().encodedSizeWithTag(4, value.options)
              + value.unknownFields().size();
        }

        /**
         * Tag order first, then unknown bytes, matching encodedSize.
         */
        @Override
        public void encode(ProtoWriter writer, Setting value) throws IOException {
          if (value.display_name != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_name);
          if (value.path_segment != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.path_segment);
          if (value.id != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.id);
          SettingOption.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.options);
          writer.writeBytes(value.unknownFields());
        }

        /**
         * Decodes one Setting from the length-limited span that Mode's decode reached.
         */
        @Override
        public Setting decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.display_name(ProtoAdapter.STRING.decode(reader)); break;
              case 2: builder.path_segment(ProtoAdapter.STRING.decode(reader)); break;
              case 3: builder.id(ProtoAdapter.INT32.decode(reader)); break;
              // Options accumulate in arrival order.
              case 4: builder.options.add(SettingOption.ADAPTER.decode(reader)); break;
              // Unrecognised tags stay with this Setting as unknown fields.
              default: {
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                builder.addUnknownField(tag, fieldEncoding, value);
              }
            }
          }
          reader.endMessage(token);
          return builder.build();
        }

        /**
         * Drops the unknown fields of this Setting and of each of its options.
         */
        @Override
        public Setting redact(Setting value) {
          Builder builder = value.newBuilder();
          Internal.redactElements(builder.options, SettingOption.ADAPTER);
          builder.clearUnknownFields();
          return builder.build();
        }
      }

      /**
       * One selectable value of a setting: its label and the number sent to the camera.
       */
      public static final class SettingOption extends AndroidMessage<SettingOption, SettingOption.Builder> {
        /**
         * The codec Setting uses for each tag-4 entry.
         */
        public static final ProtoAdapter<SettingOption> ADAPTER = new ProtoAdapter_SettingOption();

        public static final Parcelable.Creator<SettingOption> CREATOR = AndroidMessage.newCreator(ADAPTER);

        private static final long serialVersionUID = 0L;

        /**
         * These defaults are not applied; a missing label or value stays null.
         */
        public static final String DEFAULT_DISPLAY_NAME = "";

        public static final Integer DEFAULT_VALUE = 0;

        /**
         * Optional string on tag 1.
         */
        @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )
        public final String display_name;

        /**
         * Optional int on tag 2.
         */
        @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )
        public final Integer value;

        /**
         * The convenience form with no unknown fields.
         */
        public SettingOption(String display_name, Integer value) {
          this(display_name, value, ByteString.EMPTY);
        }

        /**
         * Either field may be null, since nothing is required.
         */
        public SettingOption(String display_name, Integer value, ByteString unknownFields) {
          super(ADAPTER, unknownFields);
          this.display_name = display_name;
          this.value = value;
        }

        /**
         * There are no lists here, so the builder simply takes both fields and the unknown fields.
         */
        @Override
        public Builder newBuilder() {
          Builder builder = new Builder();
          builder.display_name = display_name;
          builder.value = value;
          builder.addUnknownFields(unknownFields());
          return builder;
        }

        /**
         * Compares the unknown fields, then the label and the value, with null equal only to null.
         */
        @Override
        public boolean equals(Object other) {
          if (other == this) return true;
          if (!(other instanceof SettingOption)) return false;
          SettingOption o = (SettingOption) other;
          return unknownFields().equals(o.unknownFields())
              && Internal.equals(display_name, o.display_name)
              && Internal.equals(value, o.value);
        }

        /**
         * A cached 37-fold hash of display_name and value.
         */
        @Override
        public int hashCode() {
          int result = super.hashCode;
          if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (display_name != null ? display_name.hashCode() : 0);
            result = result * 37 + (value != null ? value.hashCode() : 0);
            super.hashCode = result;
          }
          return result;
        }

        /**
         * For display_name "On" and value 1 the result is "SettingOption{display_name=On,
         * value=1}".
         */
        @Override
        public String toString() {
          StringBuilder builder = new StringBuilder();
          if (display_name != null) builder.append(", display_name=").append(display_name);
          if (value != null) builder.append(", value=").append(value);
          return builder.replace(0, 2, "SettingOption{").append('}').toString();
        }

        /**
         * The staging form filled by ProtoAdapter_SettingOption.decode.
         */
        public static final class Builder extends Message.Builder<SettingOption, Builder> {
          public String display_name;

          public Integer value;

          public Builder() {
          }

          public Builder display_name(String display_name) {
            this.display_name = display_name;
            return this;
          }

          public Builder value(Integer value) {
            this.value = value;
            return this;
          }

          /**
           * Never fails, because both fields are optional.
           */
          @Override
          public SettingOption build() {
            return new SettingOption(display_name, value, super.buildUnknownFields());
          }
        }

        /**
         * The nested codec that Setting calls for each option.
         */
        private static final class ProtoAdapter_SettingOption extends ProtoAdapter<SettingOption> {
          ProtoAdapter_SettingOption() {
            super(FieldEncoding.LENGTH_DELIMITED, SettingOption.class);
          }

          /**
           * A negative value costs more, because INT32 writes negatives as 10-byte varints: value
           * -1 takes 1 key byte plus 10, 11 bytes in all, against 2 for value 1.
           */
          @Override
          public int encodedSize(SettingOption value) {
            return (value.display_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.display_name) : 0)
                + (value.value != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.value) : 0)
                + value.unknownFields().size();
          }

          /**
           * Label, then value, then unknown bytes.
           */
          @Override
          public void encode(ProtoWriter writer, SettingOption value) throws IOException {
            if (value.display_name != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_name);
            if (value.value != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.value);
            writer.writeBytes(value.unknownFields());
          }

          /**
           * Decodes one option from the span that Setting's decode reached.
           */
          @Override
          public SettingOption decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
              switch (tag) {
                case 1: builder.display_name(ProtoAdapter.STRING.decode(reader)); break;
                // When tag 2 appears twice, the last value wins.
                case 2: builder.value(ProtoAdapter.INT32.decode(reader)); break;
                // Unrecognised tags are kept on this option.
                default: {
                  FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                  Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                  builder.addUnknownField(tag, fieldEncoding, value);
                }
              }
            }
            reader.endMessage(token);
            return builder.build();
          }

          /**
           * There are no nested messages, so only the unknown fields are dropped.
           */
          @Override
          public SettingOption redact(SettingOption value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
          }
        }
      }
    }
  }

  /**
   * A settings filter: the blacklist applied while any of its activated_by conditions holds.
   */
  public static final class Filter extends AndroidMessage<Filter, Filter.Builder> {
    /**
     * The codec Settings uses for each tag-5 entry.
     */
    public static final ProtoAdapter<Filter> ADAPTER = new ProtoAdapter_Filter();

    public static final Parcelable.Creator<Filter> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * An optional single message on tag 1; when it is null, nothing is written for it.
     */
    @WireField(
        tag = 1,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Filter$Blacklist#ADAPTER"
    )
    public final Blacklist blacklist;

    /**
     * Tag 2, repeated conditions kept in order.
     */
    @WireField(
        tag = 2,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Filter$ActivatedBy#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<ActivatedBy> activated_by;

    /**
     * The convenience form with no unknown fields.
     */
    public Filter(Blacklist blacklist, List<ActivatedBy> activated_by) {
      this(blacklist, activated_by, ByteString.EMPTY);
    }

    /**
     * blacklist is stored as given, while activated_by is copied into an immutable list.
     */
    public Filter(Blacklist blacklist, List<ActivatedBy> activated_by, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.blacklist = blacklist;
      this.activated_by = Internal.immutableCopyOf("activated_by", activated_by);
    }

    /**
     * The builder refers to the same Blacklist, which cannot change because its fields are final
     * and its list immutable.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.blacklist = blacklist;
      builder.activated_by = Internal.copyOf("activated_by", activated_by);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * blacklist is compared through its own equals, which includes its unknown fields; null equals
     * only null.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Filter)) return false;
      Filter o = (Filter) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(blacklist, o.blacklist)
          && activated_by.equals(o.activated_by);
    }

    /**
     * A cached hash; a null blacklist adds 0.
     */
    @Override
    public int hashCode() {
      int result = super.hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (blacklist != null ? blacklist.hashCode() : 0);
        result = result * 37 + activated_by.hashCode();
        super.hashCode = result;
      }
      return result;
    }

    /**
     * A Filter with a blacklist and no conditions prints as
     * "Filter{blacklist=Blacklist{setting_id=3, values=[1, 2]}}".
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (blacklist != null) builder.append(", blacklist=").append(blacklist);
      if (!activated_by.isEmpty()) builder.append(", activated_by=").append(activated_by);
      return builder.replace(0, 2, "Filter{").append('}').toString();
    }

    /**
     * The staging form filled by ProtoAdapter_Filter.decode.
     */
    public static final class Builder extends Message.Builder<Filter, Builder> {
      public Blacklist blacklist;

      public List<ActivatedBy> activated_by;

      /**
       * Starts non-null so that decode can add conditions directly.
       */
      public Builder() {
        activated_by = Internal.newMutableList();
      }

      public Builder blacklist(Blacklist blacklist) {
        this.blacklist = blacklist;
        return this;
      }

      /**
       * Keeps the caller's list after rejecting null elements.
       */
      public Builder activated_by(List<ActivatedBy> activated_by) {
        Internal.checkElementsNotNull(activated_by);
        this.activated_by = activated_by;
        return this;
      }

      /**
       * Never fails; a Filter with neither a blacklist nor conditions is still built.
       */
      @Override
      public Filter build() {
        return new Filter(blacklist, activated_by, super.buildUnknownFields());
      }
    }

    /**
     * The nested codec that Settings calls for each filter.
     */
    private static final class ProtoAdapter_Filter extends ProtoAdapter<Filter> {
      ProtoAdapter_Filter() {
        super(FieldEncoding.LENGTH_DELIMITED, Filter.class);
      }

      /**
       * A present blacklist counts as its key byte, its length varint and its own encodedSize.
       */
      @Override
      public int encodedSize(Filter value) {
        return (value.blacklist != null ? Blacklist.ADAPTER.encodedSizeWithTag(1, value.blacklist) : 0)
            + ActivatedBy.ADAPTER.asRepeated().encodedSizeWithTag(2, value.activated_by)
            + value.unknownFields().size();
      }

      /**
       * Writes the blacklist only if set, then the conditions, then the unknown bytes.
       */
      @Override
      public void encode(ProtoWriter writer, Filter value) throws IOException {
        if (value.blacklist != null) Blacklist.ADAPTER.encodeWithTag(writer, 1, value.blacklist);
        ActivatedBy.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.activated_by);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Decodes one filter from the span that Settings' decode reached.
       */
      @Override
      public Filter decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // A second tag-1 entry replaces the first Blacklist rather than being merged into it.
            case 1: builder.blacklist(Blacklist.ADAPTER.decode(reader)); break;
            // Conditions append in arrival order.
            case 2: builder.activated_by.add(ActivatedBy.ADAPTER.decode(reader)); break;
            // Unrecognised tags are kept on this Filter.
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }

      /**
       * The blacklist is redacted too when present, so unknown fields are removed at every level.
       */
      @Override
      public Filter redact(Filter value) {
        Builder builder = value.newBuilder();
        if (builder.blacklist != null) builder.blacklist = Blacklist.ADAPTER.redact(builder.blacklist);
        Internal.redactElements(builder.activated_by, ActivatedBy.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    /**
     * One condition that turns a filter on: a status id (id) or a setting id, matched against
     * values or a single setting_value.
     */
    public static final class ActivatedBy extends AndroidMessage<ActivatedBy, ActivatedBy.Builder> {
      /**
       * The codec Filter uses for each tag-2 entry.
       */
      public static final ProtoAdapter<ActivatedBy> ADAPTER = new ProtoAdapter_ActivatedBy();

      public static final Parcelable.Creator<ActivatedBy> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      /**
       * None of these defaults is applied; absent ints stay null.
       */
      public static final Integer DEFAULT_ID = 0;

      public static final Integer DEFAULT_SETTING_ID = 0;

      public static final Integer DEFAULT_SETTING_VALUE = 0;

      /**
       * Optional int on tag 1.
       */
      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer id;

      /**
       * Optional int on tag 2.
       */
      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer setting_id;

      /**
       * Optional int on tag 3.
       */
      @WireField(
          tag = 3,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer setting_value;

      /**
       * Tag 4, repeated ints. encode writes each element under its own tag-4 key.
       */
      @WireField(
          tag = 4,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REPEATED
      )
      public final List<Integer> values;

      /**
       * The convenience form with no unknown fields.
       */
      public ActivatedBy(Integer id, Integer setting_id, Integer setting_value, List<Integer> values) {
        this(id, setting_id, setting_value, values, ByteString.EMPTY);
      }

      /**
       * values is copied into an immutable list.
       */
      public ActivatedBy(Integer id, Integer setting_id, Integer setting_value, List<Integer> values,
          ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.id = id;
        this.setting_id = setting_id;
        this.setting_value = setting_value;
        this.values = Internal.immutableCopyOf("values", values);
      }

      /**
       * The builder gets a mutable copy of values.
       */
      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.id = id;
        builder.setting_id = setting_id;
        builder.setting_value = setting_value;
        builder.values = Internal.copyOf("values", values);
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      /**
       * values depends on order: [1, 2] and [2, 1] make two conditions unequal.
       */
      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ActivatedBy)) return false;
        ActivatedBy o = (ActivatedBy) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(id, o.id)
            && Internal.equals(setting_id, o.setting_id)
            && Internal.equals(setting_value, o.setting_value)
            && values.equals(o.values);
      }

      /**
       * A cached 37-fold hash over the three ints and the list.
       */
      @Override
      public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (id != null ? id.hashCode() : 0);
          result = result * 37 + (setting_id != null ? setting_id.hashCode() : 0);
          result = result * 37 + (setting_value != null ? setting_value.hashCode() : 0);
          result = result * 37 + values.hashCode();
          super.hashCode = result;
        }
        return result;
      }

      /**
       * id 10 with values [0, 1] prints as "ActivatedBy{id=10, values=[0, 1]}".
       */
      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (id != null) builder.append(", id=").append(id);
        if (setting_id != null) builder.append(", setting_id=").append(setting_id);
        if (setting_value != null) builder.append(", setting_value=").append(setting_value);
        if (!values.isEmpty()) builder.append(", values=").append(values);
        return builder.replace(0, 2, "ActivatedBy{").append('}').toString();
      }

      /**
       * The staging form filled by ProtoAdapter_ActivatedBy.decode.
       */
      public static final class Builder extends Message.Builder<ActivatedBy, Builder> {
        public Integer id;

        public Integer setting_id;

        public Integer setting_value;

        public List<Integer> values;

        /**
         * Starts non-null so that decode can add values directly.
         */
        public Builder() {
          values = Internal.newMutableList();
        }

        public Builder id(Integer id) {
          this.id = id;
          return this;
        }

        public Builder setting_id(Integer setting_id) {
          this.setting_id = setting_id;
          return this;
        }

        public Builder setting_value(Integer setting_value) {
          this.setting_value = setting_value;
          return this;
        }

        /**
         * Keeps the caller's list after rejecting null elements, because a null Integer could not
         * be encoded.
         */
        public Builder values(List<Integer> values) {
          Internal.checkElementsNotNull(values);
          this.values = values;
          return this;
        }

        /**
         * Never fails, because every field is optional.
         */
        @Override
        public ActivatedBy build() {
          return new ActivatedBy(id, setting_id, setting_value, values, super.buildUnknownFields());
        }
      }

      /**
       * The nested codec that Filter calls for each condition.
       */
      private static final class ProtoAdapter_ActivatedBy extends ProtoAdapter<ActivatedBy> {
        ProtoAdapter_ActivatedBy() {
          super(FieldEncoding.LENGTH_DELIMITED, ActivatedBy.class);
        }

        /**
         * values [1, 2] costs 4 bytes, since each element gets its own key byte and one varint
         * byte.
         */
        @Override
        public int encodedSize(ActivatedBy value) {
          return (value.id != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.id) : 0)
              + (value.setting_id != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.setting_id) : 0)
              + (value.setting_value != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.setting_value) : 0)
              + ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(4, value.values)
              + value.unknownFields().size();
        }

        /**
         * The three ints, then each value, then the unknown bytes.
         */
        @Override
        public void encode(ProtoWriter writer, ActivatedBy value) throws IOException {
          if (value.id != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.id);
          if (value.setting_id != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.setting_id);
          if (value.setting_value != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.setting_value);
          ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 4, value.values);
          writer.writeBytes(value.unknownFields());
        }

        /**
         * Decodes one condition from the span that Filter's decode reached.
         */
        @Override
        public ActivatedBy decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.id(ProtoAdapter.INT32.decode(reader)); break;
              case 2: builder.setting_id(ProtoAdapter.INT32.decode(reader)); break;
              case 3: builder.setting_value(ProtoAdapter.INT32.decode(reader)); break;
              // Each tag-4 occurrence adds one int.
              case 4: builder.values.add(ProtoAdapter.INT32.decode(reader)); break;
              // Unrecognised tags are kept on this condition.
              default: {
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                builder.addUnknownField(tag, fieldEncoding, value);
              }
            }
          }
          reader.endMessage(token);
          return builder.build();
        }

        /**
         * Only the unknown fields are dropped, since there are no nested messages.
         */
        @Override
        public ActivatedBy redact(ActivatedBy value) {
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    /**
     * The option values of one setting that an active filter hides.
     */
    public static final class Blacklist extends AndroidMessage<Blacklist, Blacklist.Builder> {
      /**
       * The codec Filter uses for its tag-1 field.
       */
      public static final ProtoAdapter<Blacklist> ADAPTER = new ProtoAdapter_Blacklist();

      public static final Parcelable.Creator<Blacklist> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      /**
       * Not applied; an absent setting_id stays null.
       */
      public static final Integer DEFAULT_SETTING_ID = 0;

      /**
       * Optional int on tag 1.
       */
      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer setting_id;

      /**
       * Tag 2, repeated ints, each written under its own key.
       */
      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REPEATED
      )
      public final List<Integer> values;

      /**
       * The convenience form with no unknown fields.
       */
      public Blacklist(Integer setting_id, List<Integer> values) {
        this(setting_id, values, ByteString.EMPTY);
      }

      /**
       * values is copied into an immutable list.
       */
      public Blacklist(Integer setting_id, List<Integer> values, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.setting_id = setting_id;
        this.values = Internal.immutableCopyOf("values", values);
      }

      /**
       * The builder gets a mutable copy of values.
       */
      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.setting_id = setting_id;
        builder.values = Internal.copyOf("values", values);
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      /**
       * Compares unknown fields, setting_id and the ordered values.
       */
      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Blacklist)) return false;
        Blacklist o = (Blacklist) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(setting_id, o.setting_id)
            && values.equals(o.values);
      }

      /**
       * A cached hash over setting_id and values.
       */
      @Override
      public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (setting_id != null ? setting_id.hashCode() : 0);
          result = result * 37 + values.hashCode();
          super.hashCode = result;
        }
        return result;
      }

      /**
       * setting_id 3 with values [1, 2] prints as "Blacklist{setting_id=3, values=[1, 2]}".
       */
      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (setting_id != null) builder.append(", setting_id=").append(setting_id);
        if (!values.isEmpty()) builder.append(", values=").append(values);
        return builder.replace(0, 2, "Blacklist{").append('}').toString();
      }

      /**
       * The staging form filled by ProtoAdapter_Blacklist.decode.
       */
      public static final class Builder extends Message.Builder<Blacklist, Builder> {
        public Integer setting_id;

        public List<Integer> values;

        /**
         * Starts non-null so that decode can add values directly.
         */
        public Builder() {
          values = Internal.newMutableList();
        }

        public Builder setting_id(Integer setting_id) {
          this.setting_id = setting_id;
          return this;
        }

        /**
         * Keeps the caller's list after rejecting null elements.
         */
        public Builder values(List<Integer> values) {
          Internal.checkElementsNotNull(values);
          this.values = values;
          return this;
        }

        /**
         * Never fails, because both fields are optional.
         */
        @Override
        public Blacklist build() {
          return new Blacklist(setting_id, values, super.buildUnknownFields());
        }
      }

      /**
       * The nested codec that Filter calls for its blacklist.
       */
      private static final class ProtoAdapter_Blacklist extends ProtoAdapter<Blacklist> {
        ProtoAdapter_Blacklist() {
          super(FieldEncoding.LENGTH_DELIMITED, Blacklist.class);
        }

        /**
         * setting_id 3 with values [1, 2] costs 2 + 4 = 6 bytes.
         */
        @Override
        public int encodedSize(Blacklist value) {
          return (value.setting_id != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.setting_id) : 0)
              + ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(2, value.values)
              + value.unknownFields().size();
        }

        /**
         * setting_id if set, then each value, then the unknown bytes.
         */
        @Override
        public void encode(ProtoWriter writer, Blacklist value) throws IOException {
          if (value.setting_id != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.setting_id);
          ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 2, value.values);
          writer.writeBytes(value.unknownFields());
        }

        /**
         * Decodes one blacklist from the span that Filter's decode reached.
         */
        @Override
        public Blacklist decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.setting_id(ProtoAdapter.INT32.decode(reader)); break;
              // Values accumulate in arrival order.
              case 2: builder.values.add(ProtoAdapter.INT32.decode(reader)); break;
              // Unrecognised tags are kept on this blacklist.
              default: {
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                builder.addUnknownField(tag, fieldEncoding, value);
              }
            }
          }
          reader.endMessage(token);
          return builder.build();
        }

        /**
         * Only the unknown fields are dropped.
         */
        @Override
        public Blacklist redact(Blacklist value) {
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }
  }

  /**
   * A display group (settings JSON "display_hints" entry) listing its setting and command hints.
   */
  public static final class DisplayHint extends AndroidMessage<DisplayHint, DisplayHint.Builder> {
    /**
     * The codec Settings uses for each tag-6 entry.
     */
    public static final ProtoAdapter<DisplayHint> ADAPTER = new ProtoAdapter_DisplayHint();

    public static final Parcelable.Creator<DisplayHint> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * These defaults are not applied; a missing key or display_name stays null.
     */
    public static final String DEFAULT_KEY = "";

    public static final String DEFAULT_DISPLAY_NAME = "";

    /**
     * Optional string on tag 1.
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String key;

    /**
     * Optional string on tag 2.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String display_name;

    /**
     * Tag 3, repeated SettingHint messages in order.
     */
    @WireField(
        tag = 3,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$DisplayHint$SettingHint#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<SettingHint> settingHints;

    /**
     * Tag 4, repeated CommandHint messages in order.
     */
    @WireField(
        tag = 4,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$DisplayHint$CommandHint#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<CommandHint> commandHints;

    /**
     * The convenience form with no unknown fields.
     */
    public DisplayHint(String key, String display_name, List<SettingHint> settingHints,
        List<CommandHint> commandHints) {
      this(key, display_name, settingHints, commandHints, ByteString.EMPTY);
    }

    /**
     * Both hint lists are copied into immutable lists.
     */
    public DisplayHint(String key, String display_name, List<SettingHint> settingHints,
        List<CommandHint> commandHints, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.key = key;
      this.display_name = display_name;
      this.settingHints = Internal.immutableCopyOf("settingHints", settingHints);
      this.commandHints = Internal.immutableCopyOf("commandHints", commandHints);
    }

    /**
     * The builder gets mutable copies of both hint lists.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.key = key;
      builder.display_name = display_name;
      builder.settingHints = Internal.copyOf("settingHints", settingHints);
      builder.commandHints = Internal.copyOf("commandHints", commandHints);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * Both hint lists are compared in order, together with the key, the name and the unknown
     * fields.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof DisplayHint)) return false;
      DisplayHint o = (DisplayHint) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(key, o.key)
          && Internal.equals(display_name, o.display_name)
          && settingHints.equals(o.settingHints)
          && commandHints.equals(o.commandHints);
    }

    /**
     * A cached 37-fold hash over the key, the name and both lists.
     */
    @Override
    public int hashCode() {
      int result = super.hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (key != null ? key.hashCode() : 0);
        result = result * 37 + (display_name != null ? display_name.hashCode() : 0);
        result = result * 37 + settingHints.hashCode();
        result = result * 37 + commandHints.hashCode();
        super.hashCode = result;
      }
      return result;
    }

    /**
     * Only set fields and non-empty lists appear, for example "DisplayHint{key=k,
     * settingHints=[SettingHint{setting_id=2}]}".
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (key != null) builder.append(", key=").append(key);
      if (display_name != null) builder.append(", display_name=").append(display_name);
      if (!settingHints.isEmpty()) builder.append(", settingHints=").append(settingHints);
      if (!commandHints.isEmpty()) builder.append(", commandHints=").append(commandHints);
      return builder.replace(0, 2, "DisplayHint{").append('}').toString();
    }

    /**
     * The staging form filled by ProtoAdapter_DisplayHint.decode.
     */
    public static final class Builder extends Message.Builder<DisplayHint, Builder> {
      public String key;

      public String display_name;

      public List<SettingHint> settingHints;

      public List<CommandHint> commandHints;

      /**
       * Both lists start non-null so that decode can add to them directly.
       */
      public Builder() {
        settingHints = Internal.newMutableList();
        commandHints = Internal.newMutableList();
      }

      public Builder key(String key) {
        this.key = key;
        return this;
      }

      public Builder display_name(String display_name) {
        this.display_name = display_name;
        return this;
      }

      /**
       * Keeps the caller's list after rejecting null elements.
       */
      public Builder settingHints(List<SettingHint> settingHints) {
        Internal.checkElementsNotNull(settingHints);
        this.settingHints = settingHints;
        return this;
      }

      /**
       * Keeps the caller's list after rejecting null elements.
       */
      public Builder commandHints(List<CommandHint> commandHints) {
        Internal.checkElementsNotNull(commandHints);
        this.commandHints = commandHints;
        return this;
      }

      /**
       * Never fails, because every field is optional.
       */
      @Override
      public DisplayHint build() {
        return new DisplayHint(key, display_name, settingHints, commandHints,
            super.buildUnknownFields());
      }
    }

    /**
     * The nested codec that Settings calls for each display hint.
     */
    private static final class ProtoAdapter_DisplayHint extends ProtoAdapter<DisplayHint> {
      ProtoAdapter_DisplayHint() {
        super(FieldEncoding.LENGTH_DELIMITED, DisplayHint.class);
      }

      /**
       * Each hint in either list adds its key byte, its length varint and its own encodedSize.
       */
      @Override
      public int encodedSize(DisplayHint value) {
        return (value.key != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.key) : 0)
            + (value.display_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.display_name) : 0)
            + SettingHint.ADAPTER.asRepeated().encodedSizeWithTag(3, value.settingHints)
            + CommandHint.ADAPTER.asRepeated().encodedSizeWithTag(4, value.commandHints)
            + value.unknownFields().size();
      }

      /**
       * Key, name, setting hints, command hints, then the unknown bytes.
       */
      @Override
      public void encode(ProtoWriter writer, DisplayHint value) throws IOException {
        if (value.key != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
        if (value.display_name != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.display_name);
        SettingHint.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.settingHints);
        CommandHint.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.commandHints);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Decodes one display hint from the span that Settings' decode reached.
       */
      @Override
      public DisplayHint decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.key(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.display_name(ProtoAdapter.STRING.decode(reader)); break;
            // Setting hints accumulate in arrival order.
            case 3: builder.settingHints.add(SettingHint.ADAPTER.decode(reader)); break;
            // Command hints accumulate in arrival order, apart from the setting hints.
            case 4: builder.commandHints.add(CommandHint.ADAPTER.decode(reader)); break;
            // Unrecognised tags are kept on this hint.
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }

      /**
       * Redacts both lists as well, so nested unknown fields are dropped too.
       */
      @Override
      public DisplayHint redact(DisplayHint value) {
        Builder builder = value.newBuilder();
        Internal.redactElements(builder.settingHints, SettingHint.ADAPTER);
        Internal.redactElements(builder.commandHints, CommandHint.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    /**
     * Where a setting appears in a display group: its id, widget and order.
     */
    public static final class SettingHint extends AndroidMessage<SettingHint, SettingHint.Builder> {
      /**
       * The codec DisplayHint uses for each tag-3 entry.
       */
      public static final ProtoAdapter<SettingHint> ADAPTER = new ProtoAdapter_SettingHint();

      public static final Parcelable.Creator<SettingHint> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      public static final Integer DEFAULT_SETTING_ID = 0;

      /**
       * Not applied: an absent or unrecognised widget_type leaves the field null, not Unknown.
       */
      public static final WidgetType DEFAULT_WIDGET_TYPE = WidgetType.Unknown;

      public static final Integer DEFAULT_PRECEDENCE = 0;

      /**
       * Optional int on tag 1.
       */
      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer setting_id;

      /**
       * Optional enum on tag 2, written as the varint of the constant's getValue().
       */
      @WireField(
          tag = 2,
          adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$WidgetType#ADAPTER"
      )
      public final WidgetType widget_type;

      /**
       * Optional int on tag 3.
       */
      @WireField(
          tag = 3,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer precedence;

      /**
       * The convenience form with no unknown fields.
       */
      public SettingHint(Integer setting_id, WidgetType widget_type, Integer precedence) {
        this(setting_id, widget_type, precedence, ByteString.EMPTY);
      }

      /**
       * Stores the three values as given; nothing is required.
       */
      public SettingHint(Integer setting_id, WidgetType widget_type, Integer precedence,
          ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.setting_id = setting_id;
        this.widget_type = widget_type;
        this.precedence = precedence;
      }

      /**
       * The builder takes the three fields and the unknown fields.
       */
      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.setting_id = setting_id;
        builder.widget_type = widget_type;
        builder.precedence = precedence;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      /**
       * The enum is compared by identity through its equals, with null equal only to null.
       */
      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SettingHint)) return false;
        SettingHint o = (SettingHint) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(setting_id, o.setting_id)
            && Internal.equals(widget_type, o.widget_type)
            && Internal.equals(precedence, o.precedence);
      }

      /**
       * widget_type contributes Enum.hashCode, which is identity-based, so this hash can differ
       * between processes for equal messages.
       */
      @Override
      public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (setting_id != null ? setting_id.hashCode() : 0);
          result = result * 37 + (widget_type != null ? widget_type.hashCode() : 0);
          result = result * 37 + (precedence != null ? precedence.hashCode() : 0);
          super.hashCode = result;
        }
        return result;
      }

      /**
       * For example "SettingHint{setting_id=2, widget_type=Select, precedence=1}"; the enum prints
       * as its constant name.
       */
      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (setting_id != null) builder.append(", setting_id=").append(setting_id);
        if (widget_type != null) builder.append(", widget_type=").append(widget_type);
        if (precedence != null) builder.append(", precedence=").append(precedence);
        return builder.replace(0, 2, "SettingHint{").append('}').toString();
      }

      /**
       * The staging form filled by ProtoAdapter_SettingHint.decode.
       */
      public static final class Builder extends Message.Builder<SettingHint, Builder> {
        public Integer setting_id;

        public WidgetType widget_type;

        public Integer precedence;

        public Builder() {
        }

        public Builder setting_id(Integer setting_id) {
          this.setting_id = setting_id;
          return this;
        }

        public Builder widget_type(WidgetType widget_type) {
          this.widget_type = widget_type;
          return this;
        }

        public Builder precedence(Integer precedence) {
          this.precedence = precedence;
          return this;
        }

        /**
         * Never fails, because every field is optional.
         */
        @Override
        public SettingHint build() {
          return new SettingHint(setting_id, widget_type, precedence, super.buildUnknownFields());
        }
      }

      /**
       * The nested codec that DisplayHint calls for each setting hint.
       */
      private static final class ProtoAdapter_SettingHint extends ProtoAdapter<SettingHint> {
        ProtoAdapter_SettingHint() {
          super(FieldEncoding.LENGTH_DELIMITED, SettingHint.class);
        }

        /**
         * widget_type Select costs 2 bytes: the key byte for tag 2 and the varint 6.
         */
        @Override
        public int encodedSize(SettingHint value) {
          return (value.setting_id != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.setting_id) : 0)
              + (value.widget_type != null ? WidgetType.ADAPTER.encodedSizeWithTag(2, value.widget_type) : 0)
              + (value.precedence != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.precedence) : 0)
              + value.unknownFields().size();
        }

        /**
         * setting_id, widget_type and precedence in tag order, then the unknown bytes.
         */
        @Override
        public void encode(ProtoWriter writer, SettingHint value) throws IOException {
          if (value.setting_id != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.setting_id);
          if (value.widget_type != null) WidgetType.ADAPTER.encodeWithTag(writer, 2, value.widget_type);
          if (value.precedence != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.precedence);
          writer.writeBytes(value.unknownFields());
        }

        /**
         * Decodes one setting hint from the span that DisplayHint's decode reached.
         */
        @Override
        public SettingHint decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.setting_id(ProtoAdapter.INT32.decode(reader)); break;
              // A number with no WidgetType, for example 12, throws inside the adapter. The catch
              // stores it as an unknown varint (2, 12) and leaves widget_type as it was, so encode
              // later writes 12 back after the known fields.
              case 2: {
                try {
                  builder.widget_type(WidgetType.ADAPTER.decode(reader));
                } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                  builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                }
                break;
              }
              // When the tag appears twice, the last precedence wins.
              case 3: builder.precedence(ProtoAdapter.INT32.decode(reader)); break;
              // Other unrecognised tags are kept the same way as in the other messages.
              default: {
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                builder.addUnknownField(tag, fieldEncoding, value);
              }
            }
          }
          reader.endMessage(token);
          return builder.build();
        }

        /**
         * Only the unknown fields are dropped, which includes any unrecognised widget number
         * stored there.
         */
        @Override
        public SettingHint redact(SettingHint value) {
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }

    /**
     * Where a command appears in a display group: its key and order.
     */
    public static final class CommandHint extends AndroidMessage<CommandHint, CommandHint.Builder> {
      /**
       * The codec DisplayHint uses for each tag-4 entry.
       */
      public static final ProtoAdapter<CommandHint> ADAPTER = new ProtoAdapter_CommandHint();

      public static final Parcelable.Creator<CommandHint> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      /**
       * These defaults are not applied; absent fields stay null.
       */
      public static final String DEFAULT_COMMAND_KEY = "";

      public static final Integer DEFAULT_PRECEDENCE = 0;

      /**
       * Optional string on tag 1.
       */
      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String command_key;

      /**
       * Optional int on tag 2.
       */
      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#INT32"
      )
      public final Integer precedence;

      /**
       * The convenience form with no unknown fields.
       */
      public CommandHint(String command_key, Integer precedence) {
        this(command_key, precedence, ByteString.EMPTY);
      }

      /**
       * Stores both values as given.
       */
      public CommandHint(String command_key, Integer precedence, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.command_key = command_key;
        this.precedence = precedence;
      }

      /**
       * The builder takes both fields and the unknown fields.
       */
      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.command_key = command_key;
        builder.precedence = precedence;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      /**
       * Compares the unknown fields, the key and the precedence.
       */
      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CommandHint)) return false;
        CommandHint o = (CommandHint) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(command_key, o.command_key)
            && Internal.equals(precedence, o.precedence);
      }

      /**
       * A cached hash over command_key and precedence.
       */
      @Override
      public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (command_key != null ? command_key.hashCode() : 0);
          result = result * 37 + (precedence != null ? precedence.hashCode() : 0);
          super.hashCode = result;
        }
        return result;
      }

      /**
       * For example "CommandHint{command_key=k, precedence=3}".
       */
      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (command_key != null) builder.append(", command_key=").append(command_key);
        if (precedence != null) builder.append(", precedence=").append(precedence);
        return builder.replace(0, 2, "CommandHint{").append('}').toString();
      }

      /**
       * The staging form filled by ProtoAdapter_CommandHint.decode.
       */
      public static final class Builder extends Message.Builder<CommandHint, Builder> {
        public String command_key;

        public Integer precedence;

        public Builder() {
        }

        public Builder command_key(String command_key) {
          this.command_key = command_key;
          return this;
        }

        public Builder precedence(Integer precedence) {
          this.precedence = precedence;
          return this;
        }

        /**
         * Never fails, because both fields are optional.
         */
        @Override
        public CommandHint build() {
          return new CommandHint(command_key, precedence, super.buildUnknownFields());
        }
      }

      /**
       * The nested codec that DisplayHint calls for each command hint.
       */
      private static final class ProtoAdapter_CommandHint extends ProtoAdapter<CommandHint> {
        ProtoAdapter_CommandHint() {
          super(FieldEncoding.LENGTH_DELIMITED, CommandHint.class);
        }

        /**
         * command_key "ab" with precedence 3 costs 4 + 2 = 6 bytes.
         */
        @Override
        public int encodedSize(CommandHint value) {
          return (value.command_key != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.command_key) : 0)
              + (value.precedence != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.precedence) : 0)
              + value.unknownFields().size();
        }

        /**
         * The key, then the precedence, then the unknown bytes.
         */
        @Override
        public void encode(ProtoWriter writer, CommandHint value) throws IOException {
          if (value.command_key != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command_key);
          if (value.precedence != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.precedence);
          writer.writeBytes(value.unknownFields());
        }

        /**
         * Decodes one command hint from the span that DisplayHint's decode reached.
         */
        @Override
        public CommandHint decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.command_key(ProtoAdapter.STRING.decode(reader)); break;
              case 2: builder.precedence(ProtoAdapter.INT32.decode(reader)); break;
              // Unrecognised tags are kept on this hint.
              default: {
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                builder.addUnknownField(tag, fieldEncoding, value);
              }
            }
          }
          reader.endMessage(token);
          return builder.build();
        }

        /**
         * Only the unknown fields are dropped.
         */
        @Override
        public CommandHint redact(CommandHint value) {
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }
    }
  }

  /**
   * A camera command (settings JSON "commands" entry): key, URL, widget, the network types that
   * carry it and optional input limits.
   */
  public static final class Command extends AndroidMessage<Command, Command.Builder> {
    /**
     * The codec Settings uses for each tag-7 entry.
     */
    public static final ProtoAdapter<Command> ADAPTER = new ProtoAdapter_Command();

    public static final Parcelable.Creator<Command> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * None of these defaults is applied; an absent string, widget or length stays null.
     */
    public static final String DEFAULT_KEY = "";

    public static final String DEFAULT_DISPLAY_NAME = "";

    public static final String DEFAULT_URL = "";

    public static final WidgetType DEFAULT_WIDGET_TYPE = WidgetType.Unknown;

    public static final String DEFAULT_REGEX = "";

    public static final Integer DEFAULT_MAX_LENGTH = 0;

    public static final Integer DEFAULT_MIN_LENGTH = 0;

    /**
     * Optional string on tag 1.
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String key;

    /**
     * Optional string on tag 2.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String display_name;

    /**
     * Optional string on tag 3.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String url;

    /**
     * Optional enum on tag 4; an unrecognised number leaves it null.
     */
    @WireField(
        tag = 4,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$WidgetType#ADAPTER"
    )
    public final WidgetType widget_type;

    /**
     * Tag 5, repeated strings kept in order.
     */
    @WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REPEATED
    )
    public final List<String> network_types;

    /**
     * Optional string on tag 6, carried as text and never compiled here.
     */
    @WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String regex;

    /**
     * Optional int on tag 7.
     */
    @WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer max_length;

    /**
     * Optional int on tag 8.
     */
    @WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer min_length;

    /**
     * The convenience form with no unknown fields.
     */
    public Command(String key, String display_name, String url, WidgetType widget_type,
        List<String> network_types, String regex, Integer max_length, Integer min_length) {
      this(key, display_name, url, widget_type, network_types, regex, max_length, min_length,
          ByteString.EMPTY);
    }

    /**
     * network_types is copied into an immutable list, and the other fields are stored as given.
     */
    public Command(String key, String display_name, String url, WidgetType widget_type,
        List<String> network_types, String regex, Integer max_length, Integer min_length,
        ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.key = key;
      this.display_name = display_name;
      this.url = url;
      this.widget_type = widget_type;
      this.network_types = Internal.immutableCopyOf("network_types", network_types);
      this.regex = regex;
      this.max_length = max_length;
      this.min_length = min_length;
    }

    /**
     * The builder gets a mutable copy of network_types.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.key = key;
      builder.display_name = display_name;
      builder.url = url;
      builder.widget_type = widget_type;
      builder.network_types = Internal.copyOf("network_types", network_types);
      builder.regex = regex;
      builder.max_length = max_length;
      builder.min_length = min_length;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * All eight fields and the unknown fields must match; network_types depends on order.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Command)) return false;
      Command o = (Command) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(key, o.key)
          && Internal.equals(display_name, o.display_name)
          && Internal.equals(url, o.url)
          && Internal.equals(widget_type, o.widget_type)
          && network_types.equals(o.network_types)
          && Internal.equals(regex, o.regex)
          && Internal.equals(max_length, o.max_length)
          && Internal.equals(min_length, o.min_length);
    }

    /**
     * widget_type adds an identity-based enum hash, so the value can differ between processes.
     */
    @Override
    public int hashCode() {
      int result = super.hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (key != null ? key.hashCode() : 0);
        result = result * 37 + (display_name != null ? display_name.hashCode() : 0);
        result = result * 37 + (url != null ? url.hashCode() : 0);
        result = result * 37 + (widget_type != null ? widget_type.hashCode() : 0);
        result = result * 37 + network_types.hashCode();
        result = result * 37 + (regex != null ? regex.hashCode() : 0);
        result = result * 37 + (max_length != null ? max_length.hashCode() : 0);
        result = result * 37 + (min_length != null ? min_length.hashCode() : 0);
        super.hashCode = result;
      }
      return result;
    }

    /**
     * Only set fields and a non-empty network_types appear, for example "Command{key=k,
     * widget_type=Button}".
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (key != null) builder.append(", key=").append(key);
      if (display_name != null) builder.append(", display_name=").append(display_name);
      if (url != null) builder.append(", url=").append(url);
      if (widget_type != null) builder.append(", widget_type=").append(widget_type);
      if (!network_types.isEmpty()) builder.append(", network_types=").append(network_types);
      if (regex != null) builder.append(", regex=").append(regex);
      if (max_length != null) builder.append(", max_length=").append(max_length);
      if (min_length != null) builder.append(", min_length=").append(min_length);
      return builder.replace(0, 2, "Command{").append('}').toString();
    }

    /**
     * The staging form filled by ProtoAdapter_Command.decode.
     */
    public static final class Builder extends Message.Builder<Command, Builder> {
      public String key;

      public String display_name;

      public String url;

      public WidgetType widget_type;

      public List<String> network_types;

      public String regex;

      public Integer max_length;

      public Integer min_length;

      /**
       * Starts non-null so that decode can add network types directly.
       */
      public Builder() {
        network_types = Internal.newMutableList();
      }

      public Builder key(String key) {
        this.key = key;
        return this;
      }

      public Builder display_name(String display_name) {
        this.display_name = display_name;
        return this;
      }

      public Builder url(String url) {
        this.url = url;
        return this;
      }

      public Builder widget_type(WidgetType widget_type) {
        this.widget_type = widget_type;
        return this;
      }

      /**
       * Keeps the caller's list after rejecting null elements.
       */
      public Builder network_types(List<String> network_types) {
        Internal.checkElementsNotNull(network_types);
        this.network_types = network_types;
        return this;
      }

      public Builder regex(String regex) {
        this.regex = regex;
        return this;
      }

      public Builder max_length(Integer max_length) {
        this.max_length = max_length;
        return this;
      }

      public Builder min_length(Integer min_length) {
        this.min_length = min_length;
        return this;
      }

      /**
       * Never fails; max_length and min_length are not checked against each other.
       */
      @Override
      public Command build() {
        return new Command(key, display_name, url, widget_type, network_types, regex, max_length,
            min_length, super.buildUnknownFields());
      }
    }

    /**
     * The nested codec that Settings calls for each command.
     */
    private static final class ProtoAdapter_Command extends ProtoAdapter<Command> {
      ProtoAdapter_Command() {
        super(FieldEncoding.LENGTH_DELIMITED, Command.class);
      }

      /**
       * network_types ["a", "bc"] costs 3 + 4 = 7 bytes, because each string gets its own key
       * byte, length byte and UTF-8 bytes.
       */
      @Override
      public int encodedSize(Command value) {
        return (value.key != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.key) : 0)
            + (value.display_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.display_name) : 0)
            + (value.url != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.url) : 0)
            + (value.widget_type != null ? WidgetType.ADAPTER.encodedSizeWithTag(4, value.widget_type) : 0)
            + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.network_types)
            + (value.regex != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.regex) : 0)
            + (value.max_length != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.max_length) : 0)
            + (value.min_length != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.min_length) : 0)
            + value.unknownFields().size();
      }

      /**
       * All eight fields in tag order, then the unknown bytes.
       */
      @Override
      public void encode(ProtoWriter writer, Command value) throws IOException {
        if (value.key != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
        if (value.display_name != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.display_name);
        if (value.url != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.url);
        if (value.widget_type != null) WidgetType.ADAPTER.encodeWithTag(writer, 4, value.widget_type);
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.network_types);
        if (value.regex != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.regex);
        if (value.max_length != null) ProtoAdapter.INT32.encodeWithTag(writer, 7, value.max_length);
        if (value.min_length != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.min_length);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Decodes one command from the span that Settings' decode reached.
       */
      @Override
      public Command decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.key(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.display_name(ProtoAdapter.STRING.decode(reader)); break;
            case 3: builder.url(ProtoAdapter.STRING.decode(reader)); break;
            // An unrecognised widget number is kept as an unknown varint on tag 4, and widget_type
            // stays unset.
            case 4: {
              try {
                builder.widget_type(WidgetType.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            // Network types accumulate in arrival order.
            case 5: builder.network_types.add(ProtoAdapter.STRING.decode(reader)); break;
            case 6: builder.regex(ProtoAdapter.STRING.decode(reader)); break;
            // When these tags repeat, the last value wins.
            case 7: builder.max_length(ProtoAdapter.INT32.decode(reader)); break;
            case 8: builder.min_length(ProtoAdapter.INT32.decode(reader)); break;
            // Unrecognised tags are kept on this command.
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }

      /**
       * Only the unknown fields are dropped; the list holds strings, not messages.
       */
      @Override
      public Command redact(Command value) {
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * One camera_mode_map entry: maps a camera mode/sub-mode pair to an SDK mode and group.
   */
  public static final class ModeMap extends AndroidMessage<ModeMap, ModeMap.Builder> {
    /**
     * The codec Settings uses for each tag-8 entry.
     */
    public static final ProtoAdapter<ModeMap> ADAPTER = new ProtoAdapter_ModeMap();

    public static final Parcelable.Creator<ModeMap> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * These defaults are not applied: an absent or unrecognised enum stays null, not the Unknown
     * constant.
     */
    public static final WsdkMode DEFAULT_WSDK_MODE = WsdkMode.ModeUnknown;

    public static final WsdkModeGroup DEFAULT_WSDK_MODE_GROUP = WsdkModeGroup.GroupUnknown;

    public static final Integer DEFAULT_MODE_VALUE = 0;

    public static final Integer DEFAULT_SUB_MODE_VALUE = 0;

    public static final Mapping DEFAULT_MAPPING_TYPE = Mapping.MappingUnknown;

    /**
     * Optional enum on tag 1.
     */
    @WireField(
        tag = 1,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$ModeMap$WsdkMode#ADAPTER"
    )
    public final WsdkMode wsdk_mode;

    /**
     * Optional enum on tag 2.
     */
    @WireField(
        tag = 2,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$ModeMap$WsdkModeGroup#ADAPTER"
    )
    public final WsdkModeGroup wsdk_mode_group;

    /**
     * Optional int on tag 3.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer mode_value;

    /**
     * Optional int on tag 4.
     */
    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer sub_mode_value;

    /**
     * Optional enum on tag 5.
     */
    @WireField(
        tag = 5,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$ModeMap$Mapping#ADAPTER"
    )
    public final Mapping mapping_type;

    /**
     * The convenience form with no unknown fields.
     */
    public ModeMap(WsdkMode wsdk_mode, WsdkModeGroup wsdk_mode_group, Integer mode_value,
        Integer sub_mode_value, Mapping mapping_type) {
      this(wsdk_mode, wsdk_mode_group, mode_value, sub_mode_value, mapping_type, ByteString.EMPTY);
    }

    /**
     * Five plain fields and no list, so nothing is copied.
     */
    public ModeMap(WsdkMode wsdk_mode, WsdkModeGroup wsdk_mode_group, Integer mode_value,
        Integer sub_mode_value, Mapping mapping_type, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.wsdk_mode = wsdk_mode;
      this.wsdk_mode_group = wsdk_mode_group;
      this.mode_value = mode_value;
      this.sub_mode_value = sub_mode_value;
      this.mapping_type = mapping_type;
    }

    /**
     * The builder takes all five fields and the unknown fields.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.wsdk_mode = wsdk_mode;
      builder.wsdk_mode_group = wsdk_mode_group;
      builder.mode_value = mode_value;
      builder.sub_mode_value = sub_mode_value;
      builder.mapping_type = mapping_type;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * The three enums compare by identity and the two ints by value.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof ModeMap)) return false;
      ModeMap o = (ModeMap) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(wsdk_mode, o.wsdk_mode)
          && Internal.equals(wsdk_mode_group, o.wsdk_mode_group)
          && Internal.equals(mode_value, o.mode_value)
          && Internal.equals(sub_mode_value, o.sub_mode_value)
          && Internal.equals(mapping_type, o.mapping_type);
    }

    /**
     * Three identity-based enum hashes go into this value, so it can differ between processes.
     */
    @Override
    public int hashCode() {
      int result = super.hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (wsdk_mode != null ? wsdk_mode.hashCode() : 0);
        result = result * 37 + (wsdk_mode_group != null ? wsdk_mode_group.hashCode() : 0);
        result = result * 37 + (mode_value != null ? mode_value.hashCode() : 0);
        result = result * 37 + (sub_mode_value != null ? sub_mode_value.hashCode() : 0);
        result = result * 37 + (mapping_type != null ? mapping_type.hashCode() : 0);
        super.hashCode = result;
      }
      return result;
    }

    /**
     * For example "ModeMap{wsdk_mode=Video, mode_value=0, mapping_type=Read}".
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (wsdk_mode != null) builder.append(", wsdk_mode=").append(wsdk_mode);
      if (wsdk_mode_group != null) builder.append(", wsdk_mode_group=").append(wsdk_mode_group);
      if (mode_value != null) builder.append(", mode_value=").append(mode_value);
      if (sub_mode_value != null) builder.append(", sub_mode_value=").append(sub_mode_value);
      if (mapping_type != null) builder.append(", mapping_type=").append(mapping_type);
      return builder.replace(0, 2, "ModeMap{").append('}').toString();
    }

    /**
     * The staging form filled by ProtoAdapter_ModeMap.decode.
     */
    public static final class Builder extends Message.Builder<ModeMap, Builder> {
      public WsdkMode wsdk_mode;

      public WsdkModeGroup wsdk_mode_group;

      public Integer mode_value;

      public Integer sub_mode_value;

      public Mapping mapping_type;

      public Builder() {
      }

      public Builder wsdk_mode(WsdkMode wsdk_mode) {
        this.wsdk_mode = wsdk_mode;
        return this;
      }

      public Builder wsdk_mode_group(WsdkModeGroup wsdk_mode_group) {
        this.wsdk_mode_group = wsdk_mode_group;
        return this;
      }

      public Builder mode_value(Integer mode_value) {
        this.mode_value = mode_value;
        return this;
      }

      public Builder sub_mode_value(Integer sub_mode_value) {
        this.sub_mode_value = sub_mode_value;
        return this;
      }

      public Builder mapping_type(Mapping mapping_type) {
        this.mapping_type = mapping_type;
        return this;
      }

      /**
       * Never fails, because every field is optional.
       */
      @Override
      public ModeMap build() {
        return new ModeMap(wsdk_mode, wsdk_mode_group, mode_value, sub_mode_value, mapping_type,
            super.buildUnknownFields());
      }
    }

    /**
     * The nested codec that Settings calls for each mode map.
     */
    private static final class ProtoAdapter_ModeMap extends ProtoAdapter<ModeMap> {
      ProtoAdapter_ModeMap() {
        super(FieldEncoding.LENGTH_DELIMITED, ModeMap.class);
      }

      /**
       * wsdk_mode Video, mode_value 0 and mapping_type Read cost 2 + 2 + 2 = 6 bytes.
       */
      @Override
      public int encodedSize(ModeMap value) {
        return (value.wsdk_mode != null ? WsdkMode.ADAPTER.encodedSizeWithTag(1, value.wsdk_mode) : 0)
            + (value.wsdk_mode_group != null ? WsdkModeGroup.ADAPTER.encodedSizeWithTag(2, value.wsdk_mode_group) : 0)
            + (value.mode_value != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.mode_value) : 0)
            + (value.sub_mode_value != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.sub_mode_value) : 0)
            + (value.mapping_type != null ? Mapping.ADAPTER.encodedSizeWithTag(5, value.mapping_type) : 0)
            + value.unknownFields().size();
      }

      /**
       * Enums are written as the varints of their getValue(), in tag order, with unknown bytes
       * last.
       */
      @Override
      public void encode(ProtoWriter writer, ModeMap value) throws IOException {
        if (value.wsdk_mode != null) WsdkMode.ADAPTER.encodeWithTag(writer, 1, value.wsdk_mode);
        if (value.wsdk_mode_group != null) WsdkModeGroup.ADAPTER.encodeWithTag(writer, 2, value.wsdk_mode_group);
        if (value.mode_value != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.mode_value);
        if (value.sub_mode_value != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.sub_mode_value);
        if (value.mapping_type != null) Mapping.ADAPTER.encodeWithTag(writer, 5, value.mapping_type);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Decodes one mode map from the span that Settings' decode reached.
       */
      @Override
      public ModeMap decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // Each of the three enum tags catches an unknown number on its own and stores it under
            // its own tag, so the other fields still decode.
            case 1: {
              try {
                builder.wsdk_mode(WsdkMode.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            // An unrecognised group number is kept as an unknown varint on tag 2.
            case 2: {
              try {
                builder.wsdk_mode_group(WsdkModeGroup.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            case 3: builder.mode_value(ProtoAdapter.INT32.decode(reader)); break;
            case 4: builder.sub_mode_value(ProtoAdapter.INT32.decode(reader)); break;
            // An unrecognised mapping number is kept as an unknown varint on tag 5.
            case 5: {
              try {
                builder.mapping_type(Mapping.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            // Other unrecognised tags are kept on this mode map.
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }

      /**
       * Only the unknown fields are dropped, including any unrecognised enum numbers stored there.
       */
      @Override
      public ModeMap redact(ModeMap value) {
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    /**
     * Direction in which a mode mapping applies. MappingUnknown (0) stands for any other value.
     */
    public enum Mapping implements WireEnum {
      MappingUnknown(0),

      Read(1),

      Write(2),

      ReadWrite(3),
      ;

      /**
       * Encodes getValue(); an unknown number throws on decode, and ModeMap's decode catches it.
       */
      public static final ProtoAdapter<Mapping> ADAPTER = ProtoAdapter.newEnumAdapter(Mapping.class);

      private final int value;

      private Mapping(int value) {
        this.value = value;
      }

      /**
       * Maps a wire number back to its constant; any other number gives null.
       */
      public static Mapping fromValue(int value) {
        // The cases match the constructor numbers, so fromValue(3) gives ReadWrite, whose
        // getValue() is 3.
        switch (value) {
          case 0: return MappingUnknown;
          case 1: return Read;
          case 2: return Write;
          case 3: return ReadWrite;
          default: return null;
        }
      }

      /**
       * The wire number; changing it alters how previously encoded bytes decode.
       */
      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * The SDK-level camera mode a mapping names. ModeUnknown (0) stands for any other value.
     */
    public enum WsdkMode implements WireEnum {
      ModeUnknown(0),

      Video(1),

      Photo(2),

      Burst(3),

      Night(4),

      TimeLapse(5),

      NightLapse(6),

      VideoPlusPhoto(7),

      Looping(8),

      VideoTimeLapse(9),
      ;

      /**
       * Encodes getValue(); an unknown number throws on decode, and ModeMap's decode catches it.
       */
      public static final ProtoAdapter<WsdkMode> ADAPTER = ProtoAdapter.newEnumAdapter(WsdkMode.class);

      private final int value;

      private WsdkMode(int value) {
        this.value = value;
      }

      /**
       * Maps a wire number back to its constant; any other number gives null.
       */
      public static WsdkMode fromValue(int value) {
        // The cases match the constructor numbers one to one; for example, fromValue(9) gives
        // VideoTimeLapse.
        switch (value) {
          case 0: return ModeUnknown;
          case 1: return Video;
          case 2: return Photo;
          case 3: return Burst;
          case 4: return Night;
          case 5: return TimeLapse;
          case 6: return NightLapse;
          case 7: return VideoPlusPhoto;
          case 8: return Looping;
          case 9: return VideoTimeLapse;
          default: return null;
        }
      }

      /**
       * The wire number; changing it alters how previously encoded bytes decode.
       */
      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * The SDK-level mode group a mapping names. GroupUnknown (0) stands for any other value.
     */
    public enum WsdkModeGroup implements WireEnum {
      GroupUnknown(0),

      GroupVideo(1),

      GroupPhoto(2),

      GroupMultishot(3),
      ;

      /**
       * Encodes getValue(); an unknown number throws on decode, and ModeMap's decode catches it.
       */
      public static final ProtoAdapter<WsdkModeGroup> ADAPTER = ProtoAdapter.newEnumAdapter(WsdkModeGroup.class);

      private final int value;

      private WsdkModeGroup(int value) {
        this.value = value;
      }

      /**
       * Maps a wire number back to its constant; any other number gives null.
       */
      public static WsdkModeGroup fromValue(int value) {
        // The cases match the constructor numbers; for example, fromValue(3) gives GroupMultishot.
        switch (value) {
          case 0: return GroupUnknown;
          case 1: return GroupVideo;
          case 2: return GroupPhoto;
          case 3: return GroupMultishot;
          default: return null;
        }
      }

      /**
       * The wire number; changing it alters how previously encoded bytes decode.
       */
      @Override
      public int getValue() {
        return value;
      }
    }
  }
}
