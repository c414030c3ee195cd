/*
 * Wraps one optional boolean flag in a protobuf message and handles its Wire encoding and
 * decoding, Android Parcel support, equality and printing. Values come from Builder or from
 * ADAPTER's decode, which fills the same Builder and keeps any unrecognized tags as unknown
 * fields. The only field is optional, so build() never fails for missing data. A message with the
 * flag unset and no unknown fields encodes to zero bytes.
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

public final class WSDK_RequestSetClientInfo extends AndroidMessage<WSDK_RequestSetClientInfo, WSDK_RequestSetClientInfo.Builder> {
    public static final ProtoAdapter<WSDK_RequestSetClientInfo> ADAPTER = new ProtoAdapter_WSDK_RequestSetClientInfo();
    public static final Parcelable.Creator<WSDK_RequestSetClientInfo> CREATOR = AndroidMessage.newCreator(ADAPTER);
    private static final long serialVersionUID = 0;
    /**
     * Decoding a message without tag 1 leaves the field null instead of taking this false default,
     * and encode then writes nothing for it.
     */
    public static final Boolean DEFAULT_DEVELOPER_PROG_ACCESSORY = false;
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean developer_prog_accessory;

    public WSDK_RequestSetClientInfo(Boolean developer_prog_accessory) {
        this(developer_prog_accessory, ByteString.EMPTY);
    }

    public WSDK_RequestSetClientInfo(Boolean developer_prog_accessory, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.developer_prog_accessory = developer_prog_accessory;
    }

    public WSDK_RequestSetClientInfo.Builder newBuilder() {
        WSDK_RequestSetClientInfo.Builder builder = new WSDK_RequestSetClientInfo.Builder();
        builder.developer_prog_accessory = this.developer_prog_accessory;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof WSDK_RequestSetClientInfo)) {
            return false;
        } else {
            WSDK_RequestSetClientInfo o = (WSDK_RequestSetClientInfo)other;
            // Internal.equals treats two nulls as equal, so two messages with the flag unset and
            // the same unknown bytes compare equal.
            return !this.unknownFields().equals(o.unknownFields())?false:Internal.equals(this.developer_prog_accessory, o.developer_prog_accessory);
        }
    }

    public int hashCode() {
        // The hash is cached in the inherited field, where 0 means not yet computed; an unset flag
        // contributes 0 to the result.
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.developer_prog_accessory != null?this.developer_prog_accessory.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(this.developer_prog_accessory != null) {
            builder.append(", developer_prog_accessory=").append(this.developer_prog_accessory);
        }

        // With the flag unset the builder is empty, and StringBuilder.replace clamps the end index
        // to the length, so the result is "WSDK_RequestSetClientInfo{}" and no exception occurs.
        // With true it gives "WSDK_RequestSetClientInfo{developer_prog_accessory=true}".
        return builder.replace(0, 2, "WSDK_RequestSetClientInfo{").append('}').toString();
    }

    private static final class ProtoAdapter_WSDK_RequestSetClientInfo extends ProtoAdapter<WSDK_RequestSetClientInfo> {
        ProtoAdapter_WSDK_RequestSetClientInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetClientInfo.class);
        }

        public int encodedSize(WSDK_RequestSetClientInfo value) {
            // A set flag costs 2 bytes: one tag byte and one varint byte for 0 or 1. A null flag
            // costs nothing. This must match encode, because Wire uses this size for the length
            // prefix when the message is nested.
            return (value.developer_prog_accessory != null?ProtoAdapter.BOOL.encodedSizeWithTag(1, value.developer_prog_accessory):0) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, WSDK_RequestSetClientInfo value) throws IOException {
            if(value.developer_prog_accessory != null) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.developer_prog_accessory);
            }

            // Preserved unknown fields are written after tag 1.
            writer.writeBytes(value.unknownFields());
        }

        public WSDK_RequestSetClientInfo decode(ProtoReader reader) throws IOException {
            WSDK_RequestSetClientInfo.Builder builder = new WSDK_RequestSetClientInfo.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                // At the end of the message this returns at once; with no required field, empty
                // input gives a message whose flag is null.
                if(tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch(tag) {
                    case 1:
                        builder.developer_prog_accessory(ProtoAdapter.BOOL.decode(reader));
                        break;
                    default:
                        // Unrecognized tags are read by their wire type and kept, so a later
                        // encode can emit them again.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Drops only the unknown fields and keeps the flag.
         */
        public WSDK_RequestSetClientInfo redact(WSDK_RequestSetClientInfo value) {
            WSDK_RequestSetClientInfo.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<WSDK_RequestSetClientInfo, WSDK_RequestSetClientInfo.Builder> {
        public Boolean developer_prog_accessory;

        public Builder() {
        }

        public WSDK_RequestSetClientInfo.Builder developer_prog_accessory(Boolean developer_prog_accessory) {
            this.developer_prog_accessory = developer_prog_accessory;
            return this;
        }

        public WSDK_RequestSetClientInfo build() {
            // There is no required-field check here, so a null flag passes through to the message.
            return new WSDK_RequestSetClientInfo(this.developer_prog_accessory, this.buildUnknownFields());
        }
    }
}
