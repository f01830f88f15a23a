/*
 * Holds the body of an ad request as an immutable proto3 message of eight fields: three strings,
 * two string lists, a bool, a string-to-string map and a uint32. Values enter through Builder,
 * whose defaults are the proto3 identity values, or through RequestBodyAdapter.decode, which fills
 * a fresh Builder tag by tag and then calls build. The constructor rejects null for moduleId,
 * parModuleId and page, so any path ending in build needs those three non-null. The adapter writes
 * a scalar field only when it differs from its identity value (empty string, false or 0). It then
 * appends the unknown fields kept from decoding, so they survive re-encoding.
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
import java.util.Map;
import java.util.Objects;

import okio.ByteString;

/**
 * 广告请求body
 */
public final class RequestBody extends Message<RequestBody, RequestBody.Builder> {
   private static final long serialVersionUID = 0L;

   /**
    * Adapter handed to each instance through the Message constructor; the lazily built map adapter
    * lives on this single object.
    */
   public static final ProtoAdapter<RequestBody> ADAPTER = new RequestBody.RequestBodyAdapter();

   /**
    * 模块ID
    */
   @WireField(
           adapter = "com.squareup.wire.ProtoAdapter#STRING",
           label = WireField.Label.OMIT_IDENTITY,
           tag = 1
   )
   public final String moduleId;

   /**
    * 父模块ID
    */
   @WireField(
           adapter = "com.squareup.wire.ProtoAdapter#STRING",
           label = WireField.Label.OMIT_IDENTITY,
           tag = 2
   )
   public final String parModuleId;

   /**
    * 广告位ID集合
    */
   @WireField(
           adapter = "com.squareup.wire.ProtoAdapter#STRING",
           label = WireField.Label.REPEATED,
           tag = 3
   )
   public final List<String> posIds;

   /**
    * Tag 4; written only when true, so a false value and an absent field decode the same way.
    */
   @WireField(
           adapter = "com.squareup.wire.ProtoAdapter#BOOL",
           label = WireField.Label.OMIT_IDENTITY,
           tag = 4
   )
   public final boolean outAdCache;

   /**
    * 第三方广告ID集合
    */
   @WireField(
           adapter = "com.squareup.wire.ProtoAdapter#STRING",
           label = WireField.Label.REPEATED,
           tag = 5
   )
   public final List<String> thirdAdIds;

   /**
    * 扩展字段
    */
   @WireField(
           adapter = "com.squareup.wire.ProtoAdapter#STRING",
           keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
           tag = 6
   )
   public final Map<String, String> ext;

   /**
    * 分页
    */
   @WireField(
           adapter = "com.squareup.wire.ProtoAdapter#STRING",
           label = WireField.Label.OMIT_IDENTITY,
           tag = 7
   )
   public final String page;

   /**
    * 数量
    */
   @WireField(
           adapter = "com.squareup.wire.ProtoAdapter#UINT32",
           label = WireField.Label.OMIT_IDENTITY,
           tag = 8
   )
   public final int count;

   /**
    * Passes ByteString.EMPTY as the unknown fields; the same null checks apply.
    */
   public RequestBody(String moduleId, String parModuleId, List<String> posIds, boolean outAdCache, List<String> thirdAdIds, Map<String, String> ext, String page, int count) {
      this(moduleId, parModuleId, posIds, outAdCache, thirdAdIds, ext, page, count, ByteString.EMPTY);
   }

   /**
    * Throws IllegalArgumentException when moduleId, parModuleId or page is null, checking in that
    * order, so a body with several nulls reports moduleId. The collections go through
    * Internal.immutableCopyOf, which receives each field's name.
    */
   public RequestBody(String moduleId, String parModuleId, List<String> posIds, boolean outAdCache, List<String> thirdAdIds, Map<String, String> ext, String page, int count, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      if (moduleId == null) {
         throw new IllegalArgumentException("moduleId == null");
      } else {
         this.moduleId = moduleId;
         if (parModuleId == null) {
            throw new IllegalArgumentException("parModuleId == null");
         } else {
            this.parModuleId = parModuleId;
            this.posIds = Internal.immutableCopyOf("posIds", posIds);
            this.outAdCache = outAdCache;
            this.thirdAdIds = Internal.immutableCopyOf("thirdAdIds", thirdAdIds);
            this.ext = Internal.immutableCopyOf("ext", ext);
            if (page == null) {
               throw new IllegalArgumentException("page == null");
            } else {
               this.page = page;
               this.count = count;
            }
         }
      }
   }

   /**
    * Carries all eight fields and the unknown bytes into a new Builder; the collections pass
    * through Internal.copyOf instead of being assigned directly.
    */
   public RequestBody.Builder newBuilder() {
      RequestBody.Builder builder = new RequestBody.Builder();
      builder.moduleId = this.moduleId;
      builder.parModuleId = this.parModuleId;
      builder.posIds = Internal.copyOf(this.posIds);
      builder.outAdCache = this.outAdCache;
      builder.thirdAdIds = Internal.copyOf(this.thirdAdIds);
      builder.ext = Internal.copyOf(this.ext);
      builder.page = this.page;
      builder.count = this.count;
      builder.addUnknownFields(this.unknownFields());
      return builder;
   }

   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof RequestBody)) {
         return false;
      } else {
         RequestBody o = (RequestBody) other;
         // Compares the unknown fields first, then each field in tag order; the boolean and the
         // int are boxed for Internal.equals.
         return !(!this.unknownFields().equals(o.unknownFields()) || !Internal.equals(this.moduleId, o.moduleId) || !Internal.equals(this.parModuleId, o.parModuleId) || !this.posIds.equals(o.posIds) || !Internal.equals(this.outAdCache, o.outAdCache) || !this.thirdAdIds.equals(o.thirdAdIds) || !this.ext.equals(o.ext) || !Internal.equals(this.page, o.page) || !Internal.equals(this.count, o.count));
      }
   }

   public int hashCode() {
      // Cached in the inherited hashCode field; fields fold in tag order with multiplier 37. For
      // example, with unknown-field hash h and moduleId hash m, the value after two steps is
      // h*37+m, wrapping on int overflow.
      int result = this.hashCode;
      if (result == 0) {
         result = this.unknownFields().hashCode();
         result = result * 37 + (this.moduleId != null ? this.moduleId.hashCode() : 0);
         result = result * 37 + (this.parModuleId != null ? this.parModuleId.hashCode() : 0);
         result = result * 37 + this.posIds.hashCode();
         result = result * 37 + Boolean.hashCode(this.outAdCache);
         result = result * 37 + this.thirdAdIds.hashCode();
         result = result * 37 + this.ext.hashCode();
         result = result * 37 + (this.page != null ? this.page.hashCode() : 0);
         result = result * 37 + Integer.hashCode(this.count);
         this.hashCode = result;
      }

      return result;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      if (this.moduleId != null) {
         builder.append(", moduleId=").append(Internal.sanitize(this.moduleId));
      }

      if (this.parModuleId != null) {
         builder.append(", parModuleId=").append(Internal.sanitize(this.parModuleId));
      }

      if (!this.posIds.isEmpty()) {
         builder.append(", posIds=").append(Internal.sanitize(this.posIds));
      }

      // outAdCache and count are always printed, so the buffer is never empty and replace(0, 2,
      // ...) always removes a real leading ", ". A default body gives a string starting
      // "RequestBody{moduleId=" and ending ", count=0}".
      builder.append(", outAdCache=").append(this.outAdCache);
      if (!this.thirdAdIds.isEmpty()) {
         builder.append(", thirdAdIds=").append(Internal.sanitize(this.thirdAdIds));
      }

      // ext is appended without Internal.sanitize, unlike the string fields.
      if (!this.ext.isEmpty()) {
         builder.append(", ext=").append(this.ext);
      }

      if (this.page != null) {
         builder.append(", page=").append(Internal.sanitize(this.page));
      }

      builder.append(", count=").append(this.count);
      return builder.replace(0, 2, "RequestBody{").append('}').toString();
   }

   public static final class Builder extends Message.Builder<RequestBody, RequestBody.Builder> {
      /**
       * Defaults equal the proto3 identity values, so build on an untouched Builder succeeds, and
       * the adapter encodes such a body as zero bytes.
       */
      public String moduleId = "";
      public String parModuleId = "";
      public List<String> posIds = Internal.newMutableList();
      public boolean outAdCache = false;
      public List<String> thirdAdIds = Internal.newMutableList();
      public Map<String, String> ext = Internal.newMutableMap();
      public String page = "";
      public int count = 0;

      /**
       * No null check here; a null moduleId is only rejected when build calls the constructor.
       */
      public RequestBody.Builder moduleId(String moduleId) {
         this.moduleId = moduleId;
         return this;
      }

      public RequestBody.Builder parModuleId(String parModuleId) {
         this.parModuleId = parModuleId;
         return this;
      }

      public RequestBody.Builder posIds(List<String> posIds) {
         // Rejects a list with a null element when it is set; the given list object itself is
         // stored until build.
         Internal.checkElementsNotNull(posIds);
         this.posIds = posIds;
         return this;
      }

      public RequestBody.Builder outAdCache(boolean outAdCache) {
         this.outAdCache = outAdCache;
         return this;
      }

      public RequestBody.Builder thirdAdIds(List<String> thirdAdIds) {
         Internal.checkElementsNotNull(thirdAdIds);
         this.thirdAdIds = thirdAdIds;
         return this;
      }

      public RequestBody.Builder ext(Map<String, String> ext) {
         // For the map, keys and values are both checked for null.
         Internal.checkElementsNotNull(ext);
         this.ext = ext;
         return this;
      }

      public RequestBody.Builder page(String page) {
         this.page = page;
         return this;
      }

      /**
       * count is a proto uint32 held in a Java int, so values above 2147483647 show up as negative
       * ints.
       */
      public RequestBody.Builder count(int count) {
         this.count = count;
         return this;
      }

      public RequestBody build() {
         return new RequestBody(this.moduleId, this.parModuleId, this.posIds, this.outAdCache, this.thirdAdIds, this.ext, this.page, this.count, this.buildUnknownFields());
      }
   }

   public static final class RequestBodyAdapter extends ProtoAdapter<RequestBody> {
      /**
       * Stays null until getMapAdapter first creates it; that method then returns the same
       * instance on later calls, so read it through the method.
       */
      public ProtoAdapter<Map<String, String>> mapAdapter;

      public RequestBodyAdapter() {
         super(FieldEncoding.LENGTH_DELIMITED, RequestBody.class, "type.googleapis.com/RequestBody", Syntax.PROTO_3, null, "mix_ad_request.proto");
      }

      private ProtoAdapter<Map<String, String>> getMapAdapter() {
         if (this.mapAdapter == null) {
            this.mapAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING);
         }

         return this.mapAdapter;
      }

      public int encodedSize(RequestBody value) {
         int size = 0;
         // These identity checks must match encode exactly, or the size would disagree with the
         // bytes written. A moduleId of "" is skipped, while "a" costs one key byte, one length
         // byte and one data byte, 3 in all.
         if (!Objects.equals(value.moduleId, "")) {
            size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.moduleId);
         }

         if (!Objects.equals(value.parModuleId, "")) {
            size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.parModuleId);
         }

         // Repeated and map fields go to their adapters without a guard; each element is written
         // under the tag on its own.
         size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.posIds);
         if (value.outAdCache) {
            size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.outAdCache);
         }

         size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.thirdAdIds) + this.getMapAdapter().encodedSizeWithTag(6, value.ext);
         if (!Objects.equals(value.page, "")) {
            size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.page);
         }

         // count 0 is omitted; count 300 takes one key byte plus a two-byte varint, 3 bytes.
         if (value.count != 0) {
            size += ProtoAdapter.UINT32.encodedSizeWithTag(8, value.count);
         }

         return size + value.unknownFields().size();
      }

      /**
       * Writes the fields in ascending tag order, each guarded as in encodedSize, and then the
       * unknown bytes last.
       */
      public void encode(ProtoWriter writer, RequestBody value) throws IOException {
         if (!Objects.equals(value.moduleId, "")) {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.moduleId);
         }

         if (!Objects.equals(value.parModuleId, "")) {
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.parModuleId);
         }

         ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.posIds);
         if (value.outAdCache) {
            ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.outAdCache);
         }

         ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.thirdAdIds);
         this.getMapAdapter().encodeWithTag(writer, 6, value.ext);
         if (!Objects.equals(value.page, "")) {
            ProtoAdapter.STRING.encodeWithTag(writer, 7, value.page);
         }

         if (value.count != 0) {
            ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.count);
         }

         writer.writeBytes(value.unknownFields());
      }

      /**
       * Mirrors encode in reverse, with unknown bytes first and tag 1 last, because
       * ReverseProtoWriter prepends; the final bytes end up in ascending tag order.
       */
      public void encode(ReverseProtoWriter writer, RequestBody value) throws IOException {
         writer.writeBytes(value.unknownFields());
         if (value.count != 0) {
            ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.count);
         }

         if (!Objects.equals(value.page, "")) {
            ProtoAdapter.STRING.encodeWithTag(writer, 7, value.page);
         }

         this.getMapAdapter().encodeWithTag(writer, 6, value.ext);
         ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.thirdAdIds);
         if (value.outAdCache) {
            ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.outAdCache);
         }

         ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.posIds);
         if (!Objects.equals(value.parModuleId, "")) {
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.parModuleId);
         }

         if (!Objects.equals(value.moduleId, "")) {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.moduleId);
         }
      }

      public RequestBody decode(ProtoReader reader) throws IOException {
         RequestBody.Builder builder = new RequestBody.Builder();
         long token = reader.beginMessage();

         while (true) {
            int tag = reader.nextTag();
            // -1 marks the end of this message; the unknown bytes collected since beginMessage are
            // attached before build.
            if (tag == -1) {
               builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
               return builder.build();
            }

            switch (tag) {
               case 1:
                  builder.moduleId(ProtoAdapter.STRING.decode(reader));
                  break;
               case 2:
                  builder.parModuleId(ProtoAdapter.STRING.decode(reader));
                  break;
               case 3:
                  // Each occurrence of tag 3 appends one string directly to the builder's list,
                  // bypassing the posIds setter and its null-element check.
                  builder.posIds.add(ProtoAdapter.STRING.decode(reader));
                  break;
               case 4:
                  builder.outAdCache(ProtoAdapter.BOOL.decode(reader));
                  break;
               case 5:
                  builder.thirdAdIds.add(ProtoAdapter.STRING.decode(reader));
                  break;
               case 6:
                  // Each tag-6 record is decoded to a map and merged with putAll, so a later entry
                  // with a duplicate key replaces the earlier one.
                  builder.ext.putAll((Map) this.getMapAdapter().decode(reader));
                  break;
               case 7:
                  builder.page(ProtoAdapter.STRING.decode(reader));
                  break;
               case 8:
                  // UINT32.decode yields an Integer that is unboxed into the int setter.
                  builder.count(ProtoAdapter.UINT32.decode(reader));
                  break;
               default:
                  // The reader buffers unknown tags and returns them from
                  // endMessageAndGetUnknownFields.
                  reader.readUnknownField(tag);
            }
         }
      }

      /**
       * No field here has its own redaction step, so redact only clears the unknown fields and
       * rebuilds.
       */
      public RequestBody redact(RequestBody value) {
         RequestBody.Builder builder = value.newBuilder();
         builder.clearUnknownFields();
         return builder.build();
      }
   }
}
