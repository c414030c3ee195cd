/*
 * Carries one required shutter value from the WSDK_EnumShutter enum and handles its Wire protobuf
 * encoding and decoding, Android Parcel support, equality and printing. Builder.build() refuses to
 * create a message without the value, and ADAPTER's decode goes through that same Builder. A
 * shutter number the enum adapter does not recognize is not dropped; it is kept as an unknown
 * varint under tag 1, so encode writes it back unchanged.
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

public final class WSDK_RequestSetShutter extends AndroidMessage<WSDK_RequestSetShutter, WSDK_RequestSetShutter.Builder> {
    public static final ProtoAdapter<WSDK_RequestSetShutter> ADAPTER = new ProtoAdapter_WSDK_RequestSetShutter();
    public static final Parcelable.Creator<WSDK_RequestSetShutter> CREATOR = AndroidMessage.newCreator(ADAPTER);
    private static final long serialVersionUID = 0;
    /**
     * The decode path never substitutes this default; a missing tag 1 makes build() throw.
     */
    public static final WSDK_EnumShutter DEFAULT_SHUTTER = WSDK_EnumShutter.WSDK_SHUTTER_OFF;
    /**
     * Required: encode, encodedSize, equals and hashCode all dereference shutter without a null
     * check, so every instance needs a non-null value.
     */
    @WireField(
            tag = 1,
            adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumShutter#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final WSDK_EnumShutter shutter;

    public WSDK_RequestSetShutter(WSDK_EnumShutter shutter) {
        this(shutter, ByteString.EMPTY);
    }

    public WSDK_RequestSetShutter(WSDK_EnumShutter shutter, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.shutter = shutter;
    }

    public WSDK_RequestSetShutter.Builder newBuilder() {
        WSDK_RequestSetShutter.Builder builder = new WSDK_RequestSetShutter.Builder();
        builder.shutter = this.shutter;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof WSDK_RequestSetShutter)) {
            return false;
        } else {
            WSDK_RequestSetShutter o = (WSDK_RequestSetShutter)other;
            // The unknown bytes are compared first, so messages with the same shutter but
            // different preserved unrecognized values are unequal.
            return !this.unknownFields().equals(o.unknownFields())?false:this.shutter.equals(o.shutter);
        }
    }

    public int hashCode() {
        // The hash is cached in the inherited field, where 0 means not yet computed. The result is
        // the unknown-field hash times 37 plus the enum's hash.
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.shutter.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only one part is appended, and replacing its leading ", " gives, for example,
        // "WSDK_RequestSetShutter{shutter=WSDK_SHUTTER_OFF}".
        builder.append(", shutter=").append(this.shutter);
        return builder.replace(0, 2, "WSDK_RequestSetShutter{").append('}').toString();
    }

    private static final class ProtoAdapter_WSDK_RequestSetShutter extends ProtoAdapter<WSDK_RequestSetShutter> {
        ProtoAdapter_WSDK_RequestSetShutter() {
            super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetShutter.class);
        }

        public int encodedSize(WSDK_RequestSetShutter value) {
            // Returns the size of the tagged enum varint plus the unknown bytes. It must agree
            // with encode below, because Wire takes nested length prefixes from it.
            return WSDK_EnumShutter.ADAPTER.encodedSizeWithTag(1, value.shutter) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, WSDK_RequestSetShutter value) throws IOException {
            WSDK_EnumShutter.ADAPTER.encodeWithTag(writer, 1, value.shutter);
            writer.writeBytes(value.unknownFields());
        }

        public WSDK_RequestSetShutter decode(ProtoReader reader) throws IOException {
            WSDK_RequestSetShutter.Builder builder = new WSDK_RequestSetShutter.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if(tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch(tag) {
                    case 1:
                        // EnumConstantNotFoundException carries the unmatched number, and storing
                        // it as a VARINT unknown field under tag 1 keeps it for re-encoding. If no
                        // recognized value was ever read, shutter stays null and build() at the
                        // end of the message throws.
                        try {
                            builder.shutter(WSDK_EnumShutter.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf((long)e.value));
                        }
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Removes the preserved unknown fields, including any unrecognized shutter number kept
         * under tag 1; the known shutter value is copied unchanged.
         */
        public WSDK_RequestSetShutter redact(WSDK_RequestSetShutter value) {
            WSDK_RequestSetShutter.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<WSDK_RequestSetShutter, WSDK_RequestSetShutter.Builder> {
        public WSDK_EnumShutter shutter;

        public Builder() {
        }

        public WSDK_RequestSetShutter.Builder shutter(WSDK_EnumShutter shutter) {
            this.shutter = shutter;
            return this;
        }

        public WSDK_RequestSetShutter build() {
            // Internal.missingRequiredFields builds the exception that names the absent field, and
            // this line throws it.
            if(this.shutter == null) {
                throw Internal.missingRequiredFields(this.shutter, "shutter");
            } else {
                return new WSDK_RequestSetShutter(this.shutter, this.buildUnknownFields());
            }
        }
    }
}
