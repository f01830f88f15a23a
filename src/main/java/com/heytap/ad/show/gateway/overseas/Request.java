/*
 * Holds an ad request as an immutable proto3 message with two optional parts: a RequestHeader
 * under tag 1 and a RequestBody under tag 2, both handled by the Wire runtime. Instances come from
 * the constructors, from Builder, or from RequestAdapter.decode, which reads tags into a fresh
 * Builder and calls build at the end of the message. RequestAdapter.encode and encodedSize hand
 * each present part to that type's own ADAPTER and then append the unknown fields kept from
 * decoding. Bytes under tags this class does not declare therefore survive a decode and re-encode.
 * Either part may be null, and a null part is not written.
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

/**
 * 广告请求
 */
public final class Request extends Message<Request, Request.Builder> {
   private static final long serialVersionUID = 0L;

   /**
    * Adapter handed to each instance through the Message constructor; size, encode and decode for
    * this type go through it.
    */
   public static final ProtoAdapter<Request> ADAPTER = new Request.RequestAdapter();

   /**
    * Tag 1; a null header means absent and is skipped when encoding, so no empty message is
    * written for it.
    */
   @WireField(
           adapter = "com.heytap.ad.show.gateway.overseas.RequestHeader#ADAPTER",
           label = WireField.Label.OMIT_IDENTITY,
           tag = 1
   )
   public final RequestHeader header;

   @WireField(
           adapter = "com.heytap.ad.show.gateway.overseas.RequestBody#ADAPTER",
           label = WireField.Label.OMIT_IDENTITY,
           tag = 2
   )
   public final RequestBody data;

   public Request(RequestHeader header, RequestBody data) {
      this(header, data, ByteString.EMPTY);
   }

   /**
    * unknownFields holds the raw bytes of tags not declared here; the two-argument constructor
    * passes ByteString.EMPTY.
    */
   public Request(RequestHeader header, RequestBody data, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.header = header;
      this.data = data;
   }

   public Request.Builder newBuilder() {
      Request.Builder builder = new Request.Builder();
      builder.header = this.header;
      builder.data = this.data;
      builder.addUnknownFields(this.unknownFields());
      return builder;
   }

   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof Request)) {
         return false;
      } else {
         Request o = (Request) other;
         // Equal only when unknown bytes, header and data all match; Internal.equals treats two
         // nulls as equal, so two empty requests compare equal.
         return !(!this.unknownFields().equals(o.unknownFields()) || !Internal.equals(this.header, o.header) || !Internal.equals(this.data, o.data));
      }
   }

   public int hashCode() {
      // The result is cached in the inherited hashCode field; if the computed value happens to be
      // 0, it cannot be told apart from "not computed" and is recomputed on every call.
      int result = this.hashCode;
      if (result == 0) {
         result = this.unknownFields().hashCode();
         result = result * 37 + (this.header != null ? this.header.hashCode() : 0);
         result = result * 37 + (this.data != null ? this.data.hashCode() : 0);
         this.hashCode = result;
      }

      return result;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      if (this.header != null) {
         builder.append(", header=").append(this.header);
      }

      if (this.data != null) {
         builder.append(", data=").append(this.data);
      }

      // Each present part prepends ", ", so replacing the first two characters gives
      // "Request{header=...}". With both parts null the buffer is empty, replace clamps its end to
      // length 0, and the result is "Request{}".
      return builder.replace(0, 2, "Request{").append('}').toString();
   }

   public static final class Builder extends Message.Builder<Request, Request.Builder> {
      public RequestHeader header;
      public RequestBody data;

      public Builder header(RequestHeader header) {
         this.header = header;
         return this;
      }

      public Request.Builder data(RequestBody data) {
         this.data = data;
         return this;
      }

      public Request build() {
         // buildUnknownFields returns the bytes added through addUnknownFields, such as those
         // carried over by newBuilder or decode.
         return new Request(this.header, this.data, this.buildUnknownFields());
      }
   }

   public static final class RequestAdapter extends ProtoAdapter<Request> {
      public RequestAdapter() {
         super(FieldEncoding.LENGTH_DELIMITED, Request.class, "type.googleapis.com/Request", Syntax.PROTO_3, null, "mix_ad_request.proto");
      }

      public int encodedSize(Request value) {
         int size = 0;
         if (!Objects.equals(value.header, null)) {
            size += RequestHeader.ADAPTER.encodedSizeWithTag(1, value.header);
         }

         if (!Objects.equals(value.data, null)) {
            size += RequestBody.ADAPTER.encodedSizeWithTag(2, value.data);
         }

         return size + value.unknownFields().size();
      }

      public void encode(ProtoWriter writer, Request value) throws IOException {
         if (!Objects.equals(value.header, null)) {
            RequestHeader.ADAPTER.encodeWithTag(writer, 1, value.header);
         }

         if (!Objects.equals(value.data, null)) {
            RequestBody.ADAPTER.encodeWithTag(writer, 2, value.data);
         }

         writer.writeBytes(value.unknownFields());
      }

      /**
       * ReverseProtoWriter fills from the back, so fields go in reverse order: unknown bytes
       * first, then tag 2, then tag 1. This leaves the same final byte order as the forward
       * encode.
       */
      public void encode(ReverseProtoWriter writer, Request value) throws IOException {
         writer.writeBytes(value.unknownFields());
         if (!Objects.equals(value.data, null)) {
            RequestBody.ADAPTER.encodeWithTag(writer, 2, value.data);
         }

         if (!Objects.equals(value.header, null)) {
            RequestHeader.ADAPTER.encodeWithTag(writer, 1, value.header);
         }
      }

      public Request decode(ProtoReader reader) throws IOException {
         Request.Builder builder = new Request.Builder();
         long token = reader.beginMessage();

         while (true) {
            int tag = reader.nextTag();
            // nextTag returns -1 at the end of this message; the token from beginMessage then
            // closes it and yields the unknown bytes seen along the way.
            if (tag == -1) {
               builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
               return builder.build();
            }

            switch (tag) {
               case 1:
                  // If tag 1 occurs more than once, each decode replaces the previous header, so
                  // the last one is kept.
                  builder.header(RequestHeader.ADAPTER.decode(reader));
                  break;
               case 2:
                  builder.data(RequestBody.ADAPTER.decode(reader));
                  break;
               default:
                  // The reader keeps unknown tags so that endMessageAndGetUnknownFields can return
                  // them.
                  reader.readUnknownField(tag);
            }
         }
      }

      /**
       * Nested parts are redacted through their own adapters, and the unknown fields are then
       * cleared before rebuilding.
       */
      public Request redact(Request value) {
         Request.Builder builder = value.newBuilder();
         if (builder.header != null) {
            builder.header = RequestHeader.ADAPTER.redact(builder.header);
         }

         if (builder.data != null) {
            builder.data = RequestBody.ADAPTER.redact(builder.data);
         }

         builder.clearUnknownFields();
         return builder.build();
      }
   }
}
