/*
 * Represents a reply that pairs a required association state (tag 1) with a required result from
 * the generic result enum (tag 2), as a Wire protobuf message that can be parcelled through
 * AndroidMessage. decode fills a Builder field by field, keeps unrecognised tags and unmapped enum
 * numbers as raw unknown bytes, and finishes with build(), which fails if either field is missing.
 * encode writes both fields in tag order and then the unknown bytes, so a round trip keeps them.
 * equals, hashCode and toString read both fields directly and so rely on the non-null values that
 * build() guarantees.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import android.os.Parcelable;

import com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric;
import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class WSDK_ResponseGetAssociationState extends AndroidMessage<WSDK_ResponseGetAssociationState, WSDK_ResponseGetAssociationState.Builder> {
  public static final ProtoAdapter<WSDK_ResponseGetAssociationState> ADAPTER = new ProtoAdapter_WSDK_ResponseGetAssociationState();

  /**
   * Parcelling goes through ADAPTER, so a parcel holds the same bytes that encode writes.
   */
  public static final Parcelable.Creator<WSDK_ResponseGetAssociationState> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * build() and decode never apply these defaults; a missing field makes build() throw instead.
   */
  public static final WSDK_EnumAssociationState DEFAULT_ASSOCIATION_STATE = WSDK_EnumAssociationState.WSDK_ASSOCIATION_STATE_NOT_ASSOCIATED;

  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumAssociationState#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final WSDK_EnumAssociationState association_state;

  @WireField(
      tag = 2,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  public WSDK_ResponseGetAssociationState(WSDK_EnumAssociationState association_state,
      EnumResultGeneric result) {
    this(association_state, result, ByteString.EMPTY);
  }

  /**
   * Neither argument is null-checked here; only Builder.build() enforces both required fields.
   */
  public WSDK_ResponseGetAssociationState(WSDK_EnumAssociationState association_state,
      EnumResultGeneric result, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.association_state = association_state;
    this.result = result;
  }

  @Override
  public Builder newBuilder() {
    // Copies both fields and the unknown bytes, so rebuilding without changes yields an equal
    // message.
    Builder builder = new Builder();
    builder.association_state = association_state;
    builder.result = result;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_ResponseGetAssociationState)) return false;
    WSDK_ResponseGetAssociationState o = (WSDK_ResponseGetAssociationState) other;
    // Calls equals on each field directly, so both must be non-null. Unknown bytes take part in
    // the comparison.
    return unknownFields().equals(o.unknownFields())
        && association_state.equals(o.association_state)
        && result.equals(o.result);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, where 0 means not yet computed. Each field
    // multiplies the running value by 37 and adds its own hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + association_state.hashCode();
      // this.result refers to the field, because the local result shadows it.
      result = result * 37 + this.result.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", association_state=").append(association_state);
    builder.append(", result=").append(result);
    // The leading ", " is replaced by the class name and brace, giving for example
    // WSDK_ResponseGetAssociationState{association_state=A, result=B}.
    return builder.replace(0, 2, "WSDK_ResponseGetAssociationState{").append('}').toString();
  }

  private static final class ProtoAdapter_WSDK_ResponseGetAssociationState extends ProtoAdapter<WSDK_ResponseGetAssociationState> {
    ProtoAdapter_WSDK_ResponseGetAssociationState() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_ResponseGetAssociationState.class);
    }

    @Override
    public int encodedSize(WSDK_ResponseGetAssociationState value) {
      // Must match encode exactly, or the surrounding length prefix would be wrong.
      return WSDK_EnumAssociationState.ADAPTER.encodedSizeWithTag(1, value.association_state)
          + EnumResultGeneric.ADAPTER.encodedSizeWithTag(2, value.result)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_ResponseGetAssociationState value)
        throws IOException {
      // Tag 1 is written before tag 2, and the unknown bytes go last.
      WSDK_EnumAssociationState.ADAPTER.encodeWithTag(writer, 1, value.association_state);
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 2, value.result);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_ResponseGetAssociationState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.association_state(WSDK_EnumAssociationState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An association state number with no constant is kept under tag 1 as a VARINT
              // unknown field, and association_state stays unset, so build() below will throw
              // unless a later tag 1 maps.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            try {
              // A repeated tag overwrites the earlier value, so the last occurrence wins.
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An unmapped result number is kept raw under tag 2 in the same way.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Tags other than 1 and 2 are read with the wire encoding they declare and stored raw.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if either required field ended up unset.
      return builder.build();
    }

    @Override
    public WSDK_ResponseGetAssociationState redact(WSDK_ResponseGetAssociationState value) {
      // Redaction keeps both enums and clears only the unknown bytes.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<WSDK_ResponseGetAssociationState, Builder> {
    public WSDK_EnumAssociationState association_state;

    public EnumResultGeneric result;

    public Builder association_state(WSDK_EnumAssociationState association_state) {
      this.association_state = association_state;
      return this;
    }

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    @Override
    public WSDK_ResponseGetAssociationState build() {
      if (association_state == null
          || result == null) {
        // Both fields are passed with their names, so the error can report every missing one at
        // once.
        throw Internal.missingRequiredFields(association_state, "association_state",
            result, "result");
      }
      return new WSDK_ResponseGetAssociationState(association_state, result,
          super.buildUnknownFields());
    }
  }
}
