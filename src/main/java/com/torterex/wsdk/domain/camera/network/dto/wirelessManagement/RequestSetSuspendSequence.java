/*
 * Defines a Wire protobuf message holding an ordered list of nested entries, each made of three
 * required fields: an int32 amount, a power state and a time unit. Both levels follow the same
 * path: a Builder collects values, build() makes an immutable message, and a private ProtoAdapter
 * encodes, sizes, decodes and redacts it. Decoding the outer message calls the nested adapter once
 * per tag-1 record, so a malformed entry fails the whole decode. Tags that are not recognized are
 * kept as unknown fields, and they take part in equality, hashing and re-encoding. Parcelable
 * support is built from the same adapter through CREATOR.
 */
package com.torterex.wsdk.domain.camera.network.dto.wirelessManagement;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * Request carrying the camera's power-state sequence as repeated entries (tag 1), in order.
 */
public final class RequestSetSuspendSequence extends AndroidMessage<RequestSetSuspendSequence, RequestSetSuspendSequence.Builder> {
  /**
   * Must stay above CREATOR: static fields initialize in textual order, and CREATOR reads ADAPTER
   * while it is being built.
   */
  public static final ProtoAdapter<RequestSetSuspendSequence> ADAPTER = new ProtoAdapter_RequestSetSuspendSequence();

  /**
   * Parcelling goes through ADAPTER's protobuf bytes, so any change to encode or decode also
   * changes what a Parcel holds.
   */
  public static final Parcelable.Creator<RequestSetSuspendSequence> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * Each element is written as its own tag-1 length-delimited record in list order; an empty list
   * writes no bytes at all.
   */
  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.RequestSetSuspendSequence$SuspendInstructionEntry#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<SuspendInstructionEntry> entries;

  public RequestSetSuspendSequence(List<SuspendInstructionEntry> entries) {
    this(entries, ByteString.EMPTY);
  }

  public RequestSetSuspendSequence(List<SuspendInstructionEntry> entries, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Copies into an unmodifiable list, so edits the caller later makes to the list passed in do
    // not reach this message.
    this.entries = Internal.immutableCopyOf("entries", entries);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // Hands the builder a mutable copy, so adding entries to the builder leaves this immutable
    // message unchanged.
    builder.entries = Internal.copyOf("entries", entries);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RequestSetSuspendSequence)) return false;
    RequestSetSuspendSequence o = (RequestSetSuspendSequence) other;
    // Unknown fields count, so two messages with equal entries but different unrecognized bytes
    // are not equal.
    return unknownFields().equals(o.unknownFields())
        && entries.equals(o.entries);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field, and 0 means not yet computed; a hash that really
    // is 0 is just recomputed on each call.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // For example, an unknown-field hash of 2 and a list hash of 5 give 2*37+5 = 79.
      result = result * 37 + entries.hashCode();
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (!entries.isEmpty()) builder.append(", entries=").append(entries);
    // Each field is appended with a leading ", ", and replace(0, 2, ...) swaps the first one for
    // the class name. With no entries the builder is empty, and the result is
    // "RequestSetSuspendSequence{}".
    return builder.replace(0, 2, "RequestSetSuspendSequence{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RequestSetSuspendSequence, Builder> {
    public List<SuspendInstructionEntry> entries;

    public Builder() {
      // Starts with an empty mutable list, so decode can add decoded entries to it directly.
      entries = Internal.newMutableList();
    }

    public Builder entries(List<SuspendInstructionEntry> entries) {
      // Only null elements are checked here; the list is kept by reference, so later edits to it
      // still show up in build().
      Internal.checkElementsNotNull(entries);
      this.entries = entries;
      return this;
    }

    @Override
    public RequestSetSuspendSequence build() {
      // The constructor makes the immutable copy, so this builder can go on being changed after
      // build().
      return new RequestSetSuspendSequence(entries, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RequestSetSuspendSequence extends ProtoAdapter<RequestSetSuspendSequence> {
    ProtoAdapter_RequestSetSuspendSequence() {
      super(FieldEncoding.LENGTH_DELIMITED, RequestSetSuspendSequence.class);
    }

    @Override
    public int encodedSize(RequestSetSuspendSequence value) {
      // Has to match encode byte for byte, because Wire uses this size for the length prefix when
      // the message is nested.
      return SuspendInstructionEntry.ADAPTER.asRepeated().encodedSizeWithTag(1, value.entries)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RequestSetSuspendSequence value) throws IOException {
      SuspendInstructionEntry.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.entries);
      // Unknown fields are written last, so bytes that were not understood survive a
      // decode-then-encode round trip.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RequestSetSuspendSequence decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bound this message's bytes; nextTag returns -1 once they are
      // used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each record is decoded as a whole entry, and that entry's build() throws if a required
          // field is missing.
          case 1: builder.entries.add(SuspendInstructionEntry.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read with the raw adapter for their wire type and stored under
            // the same tag.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public RequestSetSuspendSequence redact(RequestSetSuspendSequence value) {
      Builder builder = value.newBuilder();
      // Redacts every entry and drops unknown fields, so no unrecognized bytes remain in the
      // redacted copy.
      Internal.redactElements(builder.entries, SuspendInstructionEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * One step of a suspend sequence: hold power_state for time_value time_unit. All three fields
   * are required.
   */
  public static final class SuspendInstructionEntry extends AndroidMessage<SuspendInstructionEntry, SuspendInstructionEntry.Builder> {
    public static final ProtoAdapter<SuspendInstructionEntry> ADAPTER = new ProtoAdapter_SuspendInstructionEntry();

    public static final Parcelable.Creator<SuspendInstructionEntry> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * Builder.build does not apply these defaults; a field that was never set still makes build()
     * throw.
     */
    public static final Integer DEFAULT_TIME_VALUE = 0;

    public static final EnumPowerState DEFAULT_POWER_STATE = EnumPowerState.UNKNOWN;

    public static final EnumTimeUnit DEFAULT_TIME_UNIT = EnumTimeUnit.TIMEUNIT_UNKNOWN;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.REQUIRED
    )
    public final Integer time_value;

    @WireField(
        tag = 2,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumPowerState#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final EnumPowerState power_state;

    @WireField(
        tag = 3,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumTimeUnit#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final EnumTimeUnit time_unit;

    /**
     * Unlike Builder.build, neither constructor checks for null, but equals and hashCode
     * dereference all three fields.
     */
    public SuspendInstructionEntry(Integer time_value, EnumPowerState power_state,
        EnumTimeUnit time_unit) {
      this(time_value, power_state, time_unit, ByteString.EMPTY);
    }

    public SuspendInstructionEntry(Integer time_value, EnumPowerState power_state,
        EnumTimeUnit time_unit, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.time_value = time_value;
      this.power_state = power_state;
      this.time_unit = time_unit;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.time_value = time_value;
      builder.power_state = power_state;
      builder.time_unit = time_unit;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof SuspendInstructionEntry)) return false;
      SuspendInstructionEntry o = (SuspendInstructionEntry) other;
      // All three fields are dereferenced without null checks, which relies on build() having
      // rejected nulls.
      return unknownFields().equals(o.unknownFields())
          && time_value.equals(o.time_value)
          && power_state.equals(o.power_state)
          && time_unit.equals(o.time_unit);
    }

    @Override
    public int hashCode() {
      int result = super.hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + time_value.hashCode();
        result = result * 37 + power_state.hashCode();
        // Same running scheme as the outer message: each field is folded in as result*37 + hash.
        result = result * 37 + time_unit.hashCode();
        super.hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", time_value=").append(time_value);
      builder.append(", power_state=").append(power_state);
      builder.append(", time_unit=").append(time_unit);
      // All three fields are always printed, even at their defaults, because they are required.
      return builder.replace(0, 2, "SuspendInstructionEntry{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<SuspendInstructionEntry, Builder> {
      public Integer time_value;

      public EnumPowerState power_state;

      public EnumTimeUnit time_unit;

      public Builder() {
      }

      public Builder time_value(Integer time_value) {
        this.time_value = time_value;
        return this;
      }

      public Builder power_state(EnumPowerState power_state) {
        this.power_state = power_state;
        return this;
      }

      public Builder time_unit(EnumTimeUnit time_unit) {
        this.time_unit = time_unit;
        return this;
      }

      @Override
      public SuspendInstructionEntry build() {
        // Fails unless all three fields are set. The thrown message names each missing field, so
        // one exception reports every gap.
        if (time_value == null
            || power_state == null
            || time_unit == null) {
          throw Internal.missingRequiredFields(time_value, "time_value",
            power_state, "power_state",
            time_unit, "time_unit");
        }
        return new SuspendInstructionEntry(time_value, power_state, time_unit,
            super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_SuspendInstructionEntry extends ProtoAdapter<SuspendInstructionEntry> {
      ProtoAdapter_SuspendInstructionEntry() {
        super(FieldEncoding.LENGTH_DELIMITED, SuspendInstructionEntry.class);
      }

      @Override
      public int encodedSize(SuspendInstructionEntry value) {
        // No field is optional, so all three tags always count toward the size along with any
        // unknown bytes.
        return ProtoAdapter.INT32.encodedSizeWithTag(1, value.time_value)
            + EnumPowerState.ADAPTER.encodedSizeWithTag(2, value.power_state)
            + EnumTimeUnit.ADAPTER.encodedSizeWithTag(3, value.time_unit)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, SuspendInstructionEntry value) throws IOException {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.time_value);
        EnumPowerState.ADAPTER.encodeWithTag(writer, 2, value.power_state);
        EnumTimeUnit.ADAPTER.encodeWithTag(writer, 3, value.time_unit);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public SuspendInstructionEntry decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // Any tag can occur more than once; a later value replaces an earlier one.
            case 1: builder.time_value(ProtoAdapter.INT32.decode(reader)); break;
            case 2: {
              try {
                // A number with no EnumPowerState constant throws and is kept as an unknown varint
                // under tag 2. power_state then stays null, so build() below throws unless a valid
                // tag-2 value also arrived.
                builder.power_state(EnumPowerState.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            case 3: {
              try {
                // Handled the same way as tag 2: an unmatched number is kept as unknown, time_unit
                // stays null, and decoding fails at build().
                builder.time_unit(EnumTimeUnit.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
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

      @Override
      public SuspendInstructionEntry redact(SuspendInstructionEntry value) {
        // Nothing is marked redacted here, so all three fields are kept; only the unknown fields
        // are removed.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }
}
