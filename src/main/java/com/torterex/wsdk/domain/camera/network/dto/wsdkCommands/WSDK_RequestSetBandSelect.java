/*
 * Models a request that selects a radio band, carried as the required enum field band_select under
 * protobuf tag 1 and encoded through WSDK_EnumBandSelect.ADAPTER. Instances come from the
 * constructors or the Builder. ADAPTER turns them into bytes and back and also backs CREATOR for
 * Android parcels. When decoding meets an enum number that WSDK_EnumBandSelect lacks, it keeps
 * that number as an unknown field instead of failing on the enum itself, and build() then decides
 * whether the message is complete.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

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

import okio.ByteString;

public final class WSDK_RequestSetBandSelect
    extends AndroidMessage<WSDK_RequestSetBandSelect, WSDK_RequestSetBandSelect.Builder> {

  public static final WSDK_EnumBandSelect DEFAULT_BAND_SELECT = WSDK_EnumBandSelect.WSDK_BAND_SELECT_2_4GHZ;

  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<WSDK_RequestSetBandSelect> ADAPTER = new ProtoAdapter_WSDK_RequestSetBandSelect();

  public static final Parcelable.Creator<WSDK_RequestSetBandSelect> CREATOR = AndroidMessage.newCreator(ADAPTER);

  /**
   * Required field: build() throws if it is still null, including after decoding input whose only
   * tag 1 held an unrecognised number.
   */
  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumBandSelect#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final WSDK_EnumBandSelect band_select;

  public WSDK_RequestSetBandSelect(WSDK_EnumBandSelect band_select) {
    this(band_select, ByteString.EMPTY);
  }

  public WSDK_RequestSetBandSelect(WSDK_EnumBandSelect band_select, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.band_select = band_select;
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.band_select = band_select;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestSetBandSelect)) return false;
    WSDK_RequestSetBandSelect o = (WSDK_RequestSetBandSelect) other;
    return unknownFields().equals(o.unknownFields())
        && band_select.equals(o.band_select);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Enum hashCode is the object identity hash, so the cached value can differ from one process
      // run to the next, although equality does not.
      result = result * 37 + band_select.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", band_select=").append(band_select);
    // The leading ", " is swapped for the class name, giving
    // WSDK_RequestSetBandSelect{band_select=...} with the enum constant's name.
    return builder.replace(0, 2, "WSDK_RequestSetBandSelect{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestSetBandSelect, Builder> {
    public WSDK_EnumBandSelect band_select;

    public Builder band_select(WSDK_EnumBandSelect band_select) {
      this.band_select = band_select;
      return this;
    }

    @Override public WSDK_RequestSetBandSelect build() {
      // Also reached when decode stored the band as an unknown field, because the setter was never
      // called.
      if (band_select == null) {
        throw Internal.missingRequiredFields(band_select, "band_select");
      }
      return new WSDK_RequestSetBandSelect(band_select, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestSetBandSelect extends ProtoAdapter<WSDK_RequestSetBandSelect> {
    ProtoAdapter_WSDK_RequestSetBandSelect() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetBandSelect.class);
    }

    @Override public int encodedSize(WSDK_RequestSetBandSelect value) {
      // Enum value under tag 1 plus the raw unknown bytes, which must match what encode writes.
      return WSDK_EnumBandSelect.ADAPTER.encodedSizeWithTag(1, value.band_select)
          + value.unknownFields().size();
    }

    @Override public void encode(ProtoWriter writer, WSDK_RequestSetBandSelect value)
        throws IOException {
      WSDK_EnumBandSelect.ADAPTER.encodeWithTag(writer, 1, value.band_select);
      writer.writeBytes(value.unknownFields());
    }

    @Override public WSDK_RequestSetBandSelect decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // An unrecognised number raises EnumConstantNotFoundException. The catch stores it
              // as a varint unknown field under tag 1, so re-encoding writes the same number back;
              // for example, a 7 the enum lacks stays a 7.
              builder.band_select(WSDK_EnumBandSelect.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override public WSDK_RequestSetBandSelect redact(WSDK_RequestSetBandSelect value) {
      Builder builder = value.newBuilder();
      // The known band is kept and only unknown fields go, so an unrecognised band stored as an
      // unknown field is lost here.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
