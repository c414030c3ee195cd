/*
 * Holds one request with a required integer key, an optional string value and an optional integer
 * value, and converts it to and from protobuf wire form through the Wire library. Callers fill a
 * Builder, whose build() rejects a missing key, or decode bytes through ADAPTER, which feeds that
 * same Builder tag by tag. Encoding writes the key, the string and the int, then any unrecognized
 * fields kept from decoding, so those fields survive a decode and encode round trip. CREATOR lets
 * an Android Parcel carry the message through ADAPTER, while equals, hashCode and toString cover
 * the three fields plus the kept unknown bytes.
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

public final class WSDK_RequestSetCSIValue extends AndroidMessage<WSDK_RequestSetCSIValue, WSDK_RequestSetCSIValue.Builder> {
    /**
     * ADAPTER must be initialized before CREATOR on the next line, because newCreator receives it
     * as a value and static initializers run in textual order.
     */
    public static final ProtoAdapter<WSDK_RequestSetCSIValue> ADAPTER = new ProtoAdapter_WSDK_RequestSetCSIValue();
    public static final Parcelable.Creator<WSDK_RequestSetCSIValue> CREATOR = AndroidMessage.newCreator(ADAPTER);
    private static final long serialVersionUID = 0;
    /**
     * The shown decode and build never apply these defaults, so an absent csi_string or csi_int
     * stays null. DEFAULT_CSI_INT reuses the same boxed zero as DEFAULT_CSI_KEY.
     */
    public static final Integer DEFAULT_CSI_KEY = 0;
    public static final String DEFAULT_CSI_STRING = "";
    public static final Integer DEFAULT_CSI_INT = DEFAULT_CSI_KEY;
    /**
     * Tag 1 is required: Builder.build() refuses a null key, and equals, hashCode, encode and
     * encodedSize read it without a null check, so objects made through the public constructors
     * need a non-null key too.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer csi_key;
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String csi_string;
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer csi_int;

    /**
     * Starts with no unknown fields, so encoding emits only the known fields that are set.
     */
    public WSDK_RequestSetCSIValue(Integer csi_key, String csi_string, Integer csi_int) {
        this(csi_key, csi_string, csi_int, ByteString.EMPTY);
    }

    public WSDK_RequestSetCSIValue(Integer csi_key, String csi_string, Integer csi_int, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.csi_key = csi_key;
        this.csi_string = csi_string;
        this.csi_int = csi_int;
    }

    public WSDK_RequestSetCSIValue.Builder newBuilder() {
        WSDK_RequestSetCSIValue.Builder builder = new WSDK_RequestSetCSIValue.Builder();
        builder.csi_key = this.csi_key;
        builder.csi_string = this.csi_string;
        builder.csi_int = this.csi_int;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof WSDK_RequestSetCSIValue)) {
            return false;
        } else {
            WSDK_RequestSetCSIValue o = (WSDK_RequestSetCSIValue)other;
            // Compares the unknown bytes first, then csi_key with plain equals and the two
            // optional fields with Internal.equals, which counts two nulls as equal. Two messages
            // with the same fields but different preserved unknown bytes are unequal.
            return !this.unknownFields().equals(o.unknownFields())?false:(!this.csi_key.equals(o.csi_key)?false:(!Internal.equals(this.csi_string, o.csi_string)?false:Internal.equals(this.csi_int, o.csi_int)));
        }
    }

    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
        // message whose combination really is 0 is recomputed on every call. Each field folds in
        // as result * 37 plus its hash, and null counts as 0.
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.csi_key.hashCode();
            result = result * 37 + (this.csi_string != null?this.csi_string.hashCode():0);
            result = result * 37 + (this.csi_int != null?this.csi_int.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", csi_key=").append(this.csi_key);
        if(this.csi_string != null) {
            builder.append(", csi_string=").append(this.csi_string);
        }

        if(this.csi_int != null) {
            builder.append(", csi_int=").append(this.csi_int);
        }

        // Each part starts with ", ", so replacing the first two characters with the class prefix
        // repairs the join. For example, csi_key=5 and csi_int=7 give
        // "WSDK_RequestSetCSIValue{csi_key=5, csi_int=7}".
        return builder.replace(0, 2, "WSDK_RequestSetCSIValue{").append('}').toString();
    }

    private static final class ProtoAdapter_WSDK_RequestSetCSIValue extends ProtoAdapter<WSDK_RequestSetCSIValue> {
        ProtoAdapter_WSDK_RequestSetCSIValue() {
            super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetCSIValue.class);
        }

        public int encodedSize(WSDK_RequestSetCSIValue value) {
            // Adds the same parts that encode writes, under the same null checks, because Wire
            // sizes a nested message's length prefix from this value. For example, csi_key=5 takes
            // 2 bytes (a tag and a one-byte varint) and csi_string "ab" takes 4 (a tag, a length
            // and two bytes), which gives 6 with no int and no unknowns.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.csi_key) + (value.csi_string != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.csi_string):0) + (value.csi_int != null?ProtoAdapter.INT32.encodedSizeWithTag(3, value.csi_int):0) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, WSDK_RequestSetCSIValue value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.csi_key);
            if(value.csi_string != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.csi_string);
            }

            if(value.csi_int != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 3, value.csi_int);
            }

            // Unknown fields are appended after the known ones, so their original position among
            // the tags is not kept.
            writer.writeBytes(value.unknownFields());
        }

        public WSDK_RequestSetCSIValue decode(ProtoReader reader) throws IOException {
            WSDK_RequestSetCSIValue.Builder builder = new WSDK_RequestSetCSIValue.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                // nextTag returns -1 at the end of this message, and build() then throws if tag 1
                // never appeared. A tag seen twice keeps the later value, because each case just
                // overwrites the builder field.
                if(tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch(tag) {
                    case 1:
                        builder.csi_key(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.csi_string(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.csi_int(ProtoAdapter.INT32.decode(reader));
                        break;
                    default:
                        // Any other tag is read in its raw wire encoding and stored, so encode can
                        // write it back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Keeps all three known fields and drops only the preserved unknown bytes.
         */
        public WSDK_RequestSetCSIValue redact(WSDK_RequestSetCSIValue value) {
            WSDK_RequestSetCSIValue.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<WSDK_RequestSetCSIValue, WSDK_RequestSetCSIValue.Builder> {
        public Integer csi_key;
        public String csi_string;
        public Integer csi_int;

        public Builder() {
        }

        public WSDK_RequestSetCSIValue.Builder csi_key(Integer csi_key) {
            this.csi_key = csi_key;
            return this;
        }

        public WSDK_RequestSetCSIValue.Builder csi_string(String csi_string) {
            this.csi_string = csi_string;
            return this;
        }

        public WSDK_RequestSetCSIValue.Builder csi_int(Integer csi_int) {
            this.csi_int = csi_int;
            return this;
        }

        public WSDK_RequestSetCSIValue build() {
            if(this.csi_key == null) {
                throw Internal.missingRequiredFields(this.csi_key, "csi_key");
            } else {
                return new WSDK_RequestSetCSIValue(this.csi_key, this.csi_string, this.csi_int, this.buildUnknownFields());
            }
        }
    }
}
