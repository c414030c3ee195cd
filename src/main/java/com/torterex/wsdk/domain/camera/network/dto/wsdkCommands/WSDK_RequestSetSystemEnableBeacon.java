/*
 * Holds one required boolean flag and handles its protobuf encoding and decoding through the Wire
 * library, plus Android Parcel support, equality, hashing and printing. Builders, both new ones
 * and those from newBuilder(), collect the flag, and build() refuses to produce a message without
 * it. ADAPTER's decode feeds the same builder. Unrecognized tags read during decode are kept and
 * written back after the flag on encode.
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

public final class WSDK_RequestSetSystemEnableBeacon extends AndroidMessage<WSDK_RequestSetSystemEnableBeacon, WSDK_RequestSetSystemEnableBeacon.Builder> {
    public static final ProtoAdapter<WSDK_RequestSetSystemEnableBeacon> ADAPTER = new ProtoAdapter_WSDK_RequestSetSystemEnableBeacon();
    public static final Parcelable.Creator<WSDK_RequestSetSystemEnableBeacon> CREATOR = AndroidMessage.newCreator(ADAPTER);
    private static final long serialVersionUID = 0;
    /**
     * The shown decode and build never apply this default: a missing tag 1 is an error, not false.
     */
    public static final Boolean DEFAULT_ENABLE = false;
    /**
     * Required: equals, hashCode, encode and encodedSize all use enable without a null check, so
     * instances made through the public constructors need a non-null flag.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.REQUIRED
    )
    public final Boolean enable;

    public WSDK_RequestSetSystemEnableBeacon(Boolean enable) {
        this(enable, ByteString.EMPTY);
    }

    public WSDK_RequestSetSystemEnableBeacon(Boolean enable, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.enable = enable;
    }

    public WSDK_RequestSetSystemEnableBeacon.Builder newBuilder() {
        WSDK_RequestSetSystemEnableBeacon.Builder builder = new WSDK_RequestSetSystemEnableBeacon.Builder();
        builder.enable = this.enable;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof WSDK_RequestSetSystemEnableBeacon)) {
            return false;
        } else {
            WSDK_RequestSetSystemEnableBeacon o = (WSDK_RequestSetSystemEnableBeacon)other;
            // Compares the unknown bytes first, then the two flags with Boolean.equals; equal
            // flags with different preserved unknown bytes are still unequal.
            return !this.unknownFields().equals(o.unknownFields())?false:this.enable.equals(o.enable);
        }
    }

    public int hashCode() {
        // The hash is cached in the inherited field, where 0 means not yet computed. The result is
        // the unknown-field hash times 37 plus the Boolean's hash.
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.enable.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The single part's leading ", " is replaced by the prefix, giving, for example,
        // "WSDK_RequestSetSystemEnableBeacon{enable=true}".
        builder.append(", enable=").append(this.enable);
        return builder.replace(0, 2, "WSDK_RequestSetSystemEnableBeacon{").append('}').toString();
    }

    private static final class ProtoAdapter_WSDK_RequestSetSystemEnableBeacon extends ProtoAdapter<WSDK_RequestSetSystemEnableBeacon> {
        ProtoAdapter_WSDK_RequestSetSystemEnableBeacon() {
            super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetSystemEnableBeacon.class);
        }

        public int encodedSize(WSDK_RequestSetSystemEnableBeacon value) {
            // The flag always costs 2 bytes (a tag byte and a one-byte varint), plus the unknown
            // bytes. The total must match what encode writes, because Wire uses it for nested
            // length prefixes.
            return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.enable) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, WSDK_RequestSetSystemEnableBeacon value) throws IOException {
            ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.enable);
            writer.writeBytes(value.unknownFields());
        }

        public WSDK_RequestSetSystemEnableBeacon decode(ProtoReader reader) throws IOException {
            WSDK_RequestSetSystemEnableBeacon.Builder builder = new WSDK_RequestSetSystemEnableBeacon.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                // At the end of the message, build() throws if the flag was never read. A repeated
                // tag 1 keeps the last value read.
                if(tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch(tag) {
                    case 1:
                        builder.enable(ProtoAdapter.BOOL.decode(reader));
                        break;
                    default:
                        // Unrecognized tags are decoded raw by wire type and kept, so encode can
                        // emit them again after the flag.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Drops only the preserved unknown fields and copies the flag unchanged.
         */
        public WSDK_RequestSetSystemEnableBeacon redact(WSDK_RequestSetSystemEnableBeacon value) {
            WSDK_RequestSetSystemEnableBeacon.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<WSDK_RequestSetSystemEnableBeacon, WSDK_RequestSetSystemEnableBeacon.Builder> {
        public Boolean enable;

        public Builder() {
        }

        public WSDK_RequestSetSystemEnableBeacon.Builder enable(Boolean enable) {
            this.enable = enable;
            return this;
        }

        public WSDK_RequestSetSystemEnableBeacon build() {
            // A missing flag throws the exception from Internal.missingRequiredFields, which names
            // the field.
            if(this.enable == null) {
                throw Internal.missingRequiredFields(this.enable, "enable");
            } else {
                return new WSDK_RequestSetSystemEnableBeacon(this.enable, this.buildUnknownFields());
            }
        }
    }
}
