/*
 * Immutable protobuf message carrying an integer ret, a string msg and a nested Data, with a
 * Builder for construction and ResponseAdapter for the wire format. Decoding fills a Builder tag
 * by tag and then calls build(), while newBuilder() copies a message back into a Builder so fields
 * can be changed and rebuilt. The adapter's encodedSize, both encode methods and decode must agree
 * on tags 1 to 3. A field left at 0, an empty string or null is not written, and unrecognised tags
 * are kept as unknown fields and written back after the known ones.
 */
package com.heytap.ad.show.gateway.overseas;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.ReverseProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.Objects;

import okio.ByteString;

public final class Response extends Message<Response, Response.Builder> {

    private static final long serialVersionUID = 0L;

    /**
     * With OMIT_IDENTITY, proto3 defaults (0, "", null) are skipped on encode, so a decoded
     * message that lacks tag 1 reads back with ret 0.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.OMIT_IDENTITY, tag = 1)
    public final int ret;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 2)
    public final String msg;

    @WireField(adapter = "com.heytap.ad.show.gateway.overseas.Data#ADAPTER", label = WireField.Label.OMIT_IDENTITY, tag = 3)
    public final Data data;


    public static final ProtoAdapter<Response> ADAPTER = new ResponseAdapter();

    public Response(int ret, String msg, Data data) {
        this(ret, msg, data, ByteString.EMPTY);
    }

    /**
     * msg may be empty but not null, so a Builder whose msg was set to null fails here at build()
     * with IllegalArgumentException; data may be null, which means tag 3 is absent.
     */
    public Response(int ret, String msg, Data data, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.ret = ret;
        if (msg == null) {
            throw new IllegalArgumentException("msg == null");
        }
        this.msg = msg;
        this.data = data;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.ret = ret;
        builder.msg = msg;
        builder.data = data;
        // Unknown fields are carried over so that a rebuilt message still re-encodes tags this
        // class does not recognise.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Response)) {
            return false;
        }
        Response o = (Response) other;
        return unknownFields().equals(o.unknownFields()) && Internal.equals(ret, o.ret)
                && Internal.equals(msg, o.msg) && Internal.equals(data, o.data);
    }

    @Override
    public int hashCode() {
        // hashCode is the cached value inherited from Message, and 0 means not yet computed, so a
        // message whose hash really works out to 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + Integer.hashCode(ret);
            result = result * 37 + (msg != null ? msg.hashCode() : 0);
            result = result * 37 + (data != null ? data.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", ret=").append(ret);
        if (msg != null) builder.append(", msg=").append(Internal.sanitize(msg));
        if (data != null) builder.append(", data=").append(data);
        // ret is always appended, so the buffer always starts with ", " and replacing those two
        // characters gives, for ret 1 and msg "ok", Response{ret=1, msg=ok}.
        return builder.replace(0, 2, "Response{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Response, Builder> {

        public int ret;

        public String msg;

        public Data data;

        public Builder() {
            ret = 0;
            msg = "";
        }

        public Builder ret(int ret) {
            this.ret = ret;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder data(Data data) {
            this.data = data;
            return this;
        }

        @Override
        public Response build() {
            return new Response(ret, msg, data, super.buildUnknownFields());
        }
    }

    public static final class ResponseAdapter extends ProtoAdapter<Response> {
        public ResponseAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Response.class, "type.googleapis.com/overseas.Response", Syntax.PROTO_3, null, "mix_ad_response.proto");
        }

        @Override
        public int encodedSize(Response value) {
            int size = 0;
            // Must count exactly what encode writes. Example: ret 1 and msg "ok" with no data give
            // 2 bytes for tag 1 (key plus one-byte varint) and 4 for tag 2 (key, length, two
            // bytes), so 6.
            if (!Objects.equals(value.ret, 0))
                size += INT32.encodedSizeWithTag(1, value.ret);
            if (!Objects.equals(value.msg, ""))
                size += STRING.encodedSizeWithTag(2, value.msg);
            if (!Objects.equals(value.data, null))
                size += Data.ADAPTER.encodedSizeWithTag(3, value.data);
            size += value.unknownFields().size();
            return size;
        }

        @Override
        public void encode(ProtoWriter writer, Response value) throws IOException {
            if (!Objects.equals(value.ret, 0))
                INT32.encodeWithTag(writer, 1, value.ret);
            if (!Objects.equals(value.msg, ""))
                STRING.encodeWithTag(writer, 2, value.msg);
            if (!Objects.equals(value.data, null))
                Data.ADAPTER.encodeWithTag(writer, 3, value.data);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public void encode(ReverseProtoWriter writer, Response value) throws IOException {
            // The reverse writer fills its buffer from the end, so the steps run opposite to the
            // forward encode to produce the same bytes, with unknown fields last and tag 1 first.
            writer.writeBytes(value.unknownFields());
            if (!Objects.equals(value.data, null))
                Data.ADAPTER.encodeWithTag(writer, 3, value.data);
            if (!Objects.equals(value.msg, ""))
                STRING.encodeWithTag(writer, 2, value.msg);
            if (!Objects.equals(value.ret, 0))
                INT32.encodeWithTag(writer, 1, value.ret);
        }

        @Override
        public Response decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message; if a tag repeats, the later value
            // overwrites the earlier one through the builder setter.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.ret(INT32.decode(reader));
                        break;
                    case 2:
                        builder.msg(STRING.decode(reader));
                        break;
                    case 3:
                        builder.data(Data.ADAPTER.decode(reader));
                        break;
                    default:
                        // The reader buffers unrecognised tags, and endMessageAndGetUnknownFields
                        // collects them below.
                        reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        @Override
        public Response redact(Response value) {
            Builder builder = value.newBuilder();
            // Only the nested Data goes through its own redaction; ret and msg are kept and
            // unknown fields are dropped.
            if (builder.data != null)
                builder.data = Data.ADAPTER.redact(builder.data);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
