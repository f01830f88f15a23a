/*
 * Immutable protobuf message pairing an unsigned event number with a list of URL strings, with a
 * Builder and TrackDataAdapter for the wire format. Decoding appends each tag-2 string to the
 * builder's list and builds once the message ends. newBuilder gives the builder its own mutable
 * copy of the list, so edits do not touch the source message. Encoding omits event when it is 0,
 * writes one tag-2 entry per URL, and then adds any unknown fields kept from decoding.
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
import java.util.List;
import java.util.Objects;

import okio.ByteString;

public final class TrackData extends Message<TrackData, TrackData.Builder> {

    private static final long serialVersionUID = 0L;

    /**
     * The unsigned value is held in a Java int, so an event above 2147483647 reads as negative
     * here.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, tag = 1)
    public final int event;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED, tag = 2)
    public final List<String> urls;

    public static final ProtoAdapter<TrackData> ADAPTER = new TrackDataAdapter();

    public TrackData(int event, List<String> urls) {
        this(event, urls, ByteString.EMPTY);
    }

    public TrackData(int event, List<String> urls, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.event = event;
        // Stores an immutable copy, so later changes to the caller's or builder's list do not
        // reach the message; the cached hashCode below depends on the list not changing.
        this.urls = Internal.immutableCopyOf("urls", urls);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.event = event;
        builder.urls = Internal.copyOf(urls);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TrackData)) {
            return false;
        }
        TrackData o = (TrackData) other;
        return unknownFields().equals(o.unknownFields()) && Internal.equals(event, o.event)
                && urls.equals(o.urls);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + Integer.hashCode(event);
            result = result * 37 + urls.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", event=").append(event);
        // event is always appended, so the buffer always begins with ", " for the replace; urls
        // appear only when the list is non-empty.
        if (!urls.isEmpty()) builder.append(", urls=").append(Internal.sanitize(urls));
        return builder.replace(0, 2, "TrackData{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<TrackData, Builder> {
        public int event;

        public List<String> urls;

        public Builder() {
            event = 0;
            // The list starts out mutable because decode adds to it directly.
            urls = Internal.newMutableList();
        }

        public Builder event(int event) {
            this.event = event;
            return this;
        }

        public Builder urls(List<String> urls) {
            // Null elements are rejected here, but the caller's list itself is kept; the copy
            // happens when build() calls the constructor.
            Internal.checkElementsNotNull(urls);
            this.urls = urls;
            return this;
        }

        @Override
        public TrackData build() {
            return new TrackData(event, urls, super.buildUnknownFields());
        }
    }

    public static final class TrackDataAdapter extends ProtoAdapter<TrackData> {
        public TrackDataAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, TrackData.class, "type.googleapis.com/overseas.TrackData", Syntax.PROTO_3, null, "mix_ad_response.proto");
        }

        @Override
        public int encodedSize(TrackData value) {
            int size = 0;
            if (!Objects.equals(value.event, 0))
                size += UINT32.encodedSizeWithTag(1, value.event);
            // An empty list adds nothing. Example: event 1 and urls "a" and "bc" give 2 bytes for
            // tag 1 plus 3 and 4 for the two tag-2 entries (key, length, text), so 9 with no
            // unknown fields.
            size += STRING.asRepeated().encodedSizeWithTag(2, value.urls);
            size += value.unknownFields().size();
            return size;
        }

        @Override
        public void encode(ProtoWriter writer, TrackData value) throws IOException {
            if (!Objects.equals(value.event, 0))
                UINT32.encodeWithTag(writer, 1, value.event);
            STRING.asRepeated().encodeWithTag(writer, 2, value.urls);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public void encode(ReverseProtoWriter writer, TrackData value) throws IOException {
            // The writer works back to front, so the order is reversed from the forward encode to
            // yield identical bytes.
            writer.writeBytes(value.unknownFields());
            STRING.asRepeated().encodeWithTag(writer, 2, value.urls);
            if (!Objects.equals(value.event, 0))
                UINT32.encodeWithTag(writer, 1, value.event);
        }

        @Override
        public TrackData decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.event(UINT32.decode(reader));
                        break;
                    case 2:
                        // Each tag-2 occurrence appends rather than replaces, so the list keeps
                        // wire order and repeated URLs stay duplicated.
                        builder.urls.add(STRING.decode(reader));
                        break;
                    default:
                        reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        @Override
        public TrackData redact(TrackData value) {
            // Neither field is altered; redaction here only drops the unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
