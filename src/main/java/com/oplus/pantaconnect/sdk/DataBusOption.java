/*
 * Defines the serializable option message with two integer fields (pid, clientId) and an optional
 * nested InternalTopic, plus a mutable Builder that produces immutable instances. Data enters
 * either through the Builder setters or through PARSER, which feeds a CodedInputStream into
 * Builder.mergeFrom and returns buildPartial. Output goes through writeTo, whose field order and
 * zero-skipping rules match getSerializedSize. The Builder tracks which fields were touched in
 * bitField0_, and buildPartial copies only those fields into the new message. Sizes, hash codes
 * and the initialization check are cached on the immutable message after their first computation.
 */
package com.oplus.pantaconnect.sdk;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Instances are immutable once built; a zero pid or clientId and a null topic all mean "not set"
 * and are omitted from the wire form.
 */
public final class DataBusOption extends GeneratedMessageV3 implements DataBusOptionOrBuilder {
   private static final long serialVersionUID = 0L;
   public static final int PID_FIELD_NUMBER = 1;
   /**
    * Zero is the default; zero is never written, so a parsed message with no field 1 also reads
    * back 0.
    */
   private int pid_ = 0;
   public static final int CLIENTID_FIELD_NUMBER = 2;
   private int clientId_ = 0;
   public static final int TOPIC_FIELD_NUMBER = 3;
   /**
    * Null means the topic is absent; readers get InternalTopic.getDefaultInstance() instead of
    * null.
    */
   private InternalTopic topic_;
   /**
    * Tri-state cache: -1 not yet checked, 1 initialized, 0 not initialized.
    */
   private byte memoizedIsInitialized = -1;
   private static final DataBusOption DEFAULT_INSTANCE = new DataBusOption();
   /**
    * On any parse failure the exception carries whatever fields were read so far via
    * setUnfinishedMessage, so callers can inspect the partial message.
    */
   private static final Parser<DataBusOption> PARSER = new AbstractParser<DataBusOption>() {
      @Override
      public DataBusOption parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         Builder builder = DataBusOption.newBuilder();

         try {
            builder.mergeFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(builder.buildPartial());
         } catch (UninitializedMessageException e) {
            // A missing-required-field error is turned into the same
            // InvalidProtocolBufferException type as malformed input, so callers only need to
            // handle one type.
            throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
         } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(builder.buildPartial());
         }

         return builder.buildPartial();
      }
   };

   private DataBusOption() {
   }

   private DataBusOption(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return Databus.internal_static_com_oplus_pantaconnect_sdk_DataBusOption_descriptor;
   }

   public static DataBusOption getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public DataBusOption getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public int getSerializedSize() {
      // memoizedSize is -1 until the first call; caching is valid because the message cannot
      // change after it is built.
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         // Example: pid 5 costs 2 bytes (one tag byte for field 1, one varint byte); a negative
         // pid costs 11 bytes because a negative int32 is sign-extended to a 10-byte varint.
         if (this.pid_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, this.pid_);
         }

         if (this.clientId_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, this.clientId_);
         }

         if (this.topic_ != null) {
            // Includes the tag, the length prefix and the nested topic's own size.
            size += CodedOutputStream.computeMessageSize(3, this.getTopic());
         }

         // Unknown fields kept from parsing are counted so that re-serializing preserves them.
         size += this.getUnknownFields().getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   @Override
   public FieldAccessorTable internalGetFieldAccessorTable() {
      return Databus.internal_static_com_oplus_pantaconnect_sdk_DataBusOption_fieldAccessorTable.ensureFieldAccessorsInitialized(DataBusOption.class, DataBusOption.Builder.class);
   }

   @Override
   public Object newInstance(UnusedPrivateParameter unused) {
      return new DataBusOption();
   }

   @Override
   public int getPid() {
      return this.pid_;
   }

   @Override
   public int getClientId() {
      return this.clientId_;
   }

   @Override
   public boolean hasTopic() {
      return this.topic_ != null;
   }

   @Override
   public InternalTopic getTopic() {
      // Never returns null, so callers must use hasTopic to tell an absent topic from an empty
      // one.
      return this.topic_ == null ? InternalTopic.getDefaultInstance() : this.topic_;
   }

   @Override
   public InternalTopicOrBuilder getTopicOrBuilder() {
      return this.topic_ == null ? InternalTopic.getDefaultInstance() : this.topic_;
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Write order and skip conditions must stay in step with getSerializedSize, or the cached
      // size will not match the bytes written.
      if (this.pid_ != 0) {
         output.writeInt32(1, this.pid_);
      }

      if (this.clientId_ != 0) {
         output.writeInt32(2, this.clientId_);
      }

      if (this.topic_ != null) {
         output.writeMessage(3, this.getTopic());
      }

      this.getUnknownFields().writeTo(output);
   }

   @Override
   public Parser<DataBusOption> getParserForType() {
      return PARSER;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof DataBusOption)) {
         // Objects that are not DataBusOption fall back to the superclass comparison rather than
         // returning false directly.
         return super.equals(obj);
      } else {
         DataBusOption other = (DataBusOption)obj;
         boolean result = true;
         result = result && this.getPid() == other.getPid();
         result = result && this.getClientId() == other.getClientId();
         // Presence is compared before content, so an absent topic and an explicitly set empty
         // topic are unequal.
         result = result && this.hasTopic() == other.hasTopic();
         if (this.hasTopic()) {
            result = result && this.getTopic().equals(other.getTopic());
         }

         result = result && this.getUnknownFields().equals(other.getUnknownFields());
         return result;
      }
   }

   @Override
   public int hashCode() {
      // Zero doubles as "not computed", so a message whose hash happens to be 0 is rehashed on
      // every call.
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         // Each field contributes its field number and then its value, so equal values in
         // different fields give different hashes; the topic only contributes when present,
         // matching equals.
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.getPid();
         hash = 37 * hash + 2;
         hash = 53 * hash + this.getClientId();
         if (this.hasTopic()) {
            hash = 37 * hash + 3;
            hash = 53 * hash + this.getTopic().hashCode();
         }

         hash = 29 * hash + this.getUnknownFields().hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   public static DataBusOption parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static DataBusOption parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static DataBusOption parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static DataBusOption parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static DataBusOption parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static DataBusOption parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static DataBusOption parseFrom(InputStream input) throws IOException {
      // InputStream variants surface I/O failures as IOException rather than wrapping them.
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static DataBusOption parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static DataBusOption parseDelimitedFrom(InputStream input) throws IOException {
      // Reads a varint length prefix first and then exactly that many bytes, allowing several
      // messages to be read back to back from one stream.
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static DataBusOption parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static DataBusOption parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static DataBusOption parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static Parser<DataBusOption> parser() {
      return PARSER;
   }

   @Override
   public Builder newBuilderForType() {
      return newBuilder();
   }

   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static Builder newBuilder(DataBusOption prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   @Override
   public Builder toBuilder() {
      // The default instance has nothing to copy, so a fresh empty Builder is returned without
      // merging.
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
   }

   @Override
   public Builder newBuilderForType(com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
   }

   @Override
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      } else if (isInitialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * bitField0_ records which fields were set: bit 1 pid, bit 2 clientId, bit 4 topic.
    */
   public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements DataBusOptionOrBuilder {
      private int bitField0_;
      private int pid_;
      private int clientId_;
      private InternalTopic topic_;
      /**
       * Created lazily; once it exists it owns the topic value and topic_ is set to null, so reads
       * must check topicBuilder_ first.
       */
      private SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> topicBuilder_;

      public static final Descriptors.Descriptor getDescriptor() {
         return Databus.internal_static_com_oplus_pantaconnect_sdk_DataBusOption_descriptor;
      }

      @Override
      public com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return Databus.internal_static_com_oplus_pantaconnect_sdk_DataBusOption_fieldAccessorTable.ensureFieldAccessorsInitialized(DataBusOption.class, Builder.class);
      }

      private Builder() {
      }

      private Builder(com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
         super(parent);
      }

      @Override
      public Builder clear() {
         super.clear();
         // Resets the presence bits together with the values, so a later buildPartial copies
         // nothing and yields an all-default message.
         this.bitField0_ = 0;
         this.pid_ = 0;
         this.clientId_ = 0;
         this.topic_ = null;
         if (this.topicBuilder_ != null) {
            // Disposing detaches the nested builder from this parent before dropping it.
            this.topicBuilder_.dispose();
            this.topicBuilder_ = null;
         }

         return this;
      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
         return Databus.internal_static_com_oplus_pantaconnect_sdk_DataBusOption_descriptor;
      }

      @Override
      public DataBusOption getDefaultInstanceForType() {
         return DataBusOption.getDefaultInstance();
      }

      @Override
      public DataBusOption build() {
         DataBusOption result = this.buildPartial();
         // Never throws here in practice because isInitialized always returns true, but build
         // keeps the check that buildPartial skips.
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      @Override
      public DataBusOption buildPartial() {
         DataBusOption result = new DataBusOption(this);
         // With no presence bits set, the new message keeps its field initializers (0, 0, null).
         if (this.bitField0_ != 0) {
            this.buildPartial0(result);
         }

         this.onBuilt();
         return result;
      }

      private void buildPartial0(DataBusOption result) {
         int from_bitField0_ = this.bitField0_;
         // Copies only fields whose bit is set; setPid(0) sets the bit, so an explicit zero is
         // copied even though it looks the same as unset.
         if ((from_bitField0_ & 1) != 0) {
            result.pid_ = this.pid_;
         }

         if ((from_bitField0_ & 2) != 0) {
            result.clientId_ = this.clientId_;
         }

         if ((from_bitField0_ & 4) != 0) {
            // A live nested builder is built into an immutable topic at this point, so later edits
            // to it do not affect this result.
            result.topic_ = this.topicBuilder_ == null ? this.topic_ : this.topicBuilder_.build();
         }
      }

      @Override
      public Builder mergeFrom(Message other) {
         if (other instanceof DataBusOption) {
            // Routes to the typed merge when possible, so the per-field rules below apply instead
            // of the generic reflective merge.
            return this.mergeFrom((DataBusOption)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      public Builder mergeFrom(DataBusOption other) {
         // Merging the default instance changes nothing, so onChanged is skipped as well.
         if (other == DataBusOption.getDefaultInstance()) {
            return this;
         } else {
            // Zero values in other are treated as unset and never overwrite this builder; for
            // example merging pid 0 into a builder holding pid 7 leaves 7.
            if (other.getPid() != 0) {
               this.setPid(other.getPid());
            }

            if (other.getClientId() != 0) {
               this.setClientId(other.getClientId());
            }

            if (other.hasTopic()) {
               // The topic is merged field by field rather than replaced.
               this.mergeTopic(other.getTopic());
            }

            this.mergeUnknownFields(other.getUnknownFields());
            this.onChanged();
            return this;
         }
      }

      @Override
      public final boolean isInitialized() {
         return true;
      }

      @Override
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         int tag;
         boolean done;
         // The registry must be non-null even though this message declares no extensions.
         if (extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            try {
               done = false;

               while (!done) {
                  tag = input.readTag();
                  // Each tag is (field number << 3) | wire type: 8 is field 1 varint, 16 is field
                  // 2 varint, 26 is field 3 length-delimited; 0 means end of input.
                  switch (tag) {
                  case 0:
                     done = true;
                     break;
                  case 8:
                     this.pid_ = input.readInt32();
                     this.bitField0_ |= 1;
                     break;
                  case 16:
                     this.clientId_ = input.readInt32();
                     this.bitField0_ |= 2;
                     break;
                  case 26:
                     // Reads into the nested builder, so a topic field that appears more than once
                     // in the input is merged rather than replaced.
                     input.readMessage(this.getTopicFieldBuilder().getBuilder(), extensionRegistry);
                     this.bitField0_ |= 4;
                     break;
                  default:
                     // Unrecognized fields are kept as unknown fields; a false return (end-group
                     // tag) stops the loop.
                     if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                        done = true;
                     }
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // Turns a wrapped stream failure back into its original IOException.
               throw e.unwrapIOException();
            } finally {
               // Runs even after a failure, so listeners see fields that were read before the
               // error.
               this.onChanged();
            }

            return this;
         }
      }

      @Override
      public int getPid() {
         return this.pid_;
      }

      public Builder setPid(int value) {
         this.pid_ = value;
         this.bitField0_ |= 1;
         this.onChanged();
         return this;
      }

      public Builder clearPid() {
         // -2 is every bit except 1, so only the pid presence bit is cleared.
         this.bitField0_ &= -2;
         this.pid_ = 0;
         this.onChanged();
         return this;
      }

      @Override
      public int getClientId() {
         return this.clientId_;
      }

      public Builder setClientId(int value) {
         this.clientId_ = value;
         this.bitField0_ |= 2;
         this.onChanged();
         return this;
      }

      public Builder clearClientId() {
         // -3 clears only the clientId bit (2).
         this.bitField0_ &= -3;
         this.clientId_ = 0;
         this.onChanged();
         return this;
      }

      @Override
      public boolean hasTopic() {
         // Presence comes from the bit, not from topic_ being non-null, because topic_ is null
         // while topicBuilder_ owns the value.
         return (this.bitField0_ & 4) != 0;
      }

      @Override
      public InternalTopic getTopic() {
         if (this.topicBuilder_ == null) {
            return this.topic_ == null ? InternalTopic.getDefaultInstance() : this.topic_;
         } else {
            return this.topicBuilder_.getMessage();
         }
      }

      public Builder setTopic(InternalTopic value) {
         if (this.topicBuilder_ == null) {
            // Null is rejected on the direct path; this keeps "null means absent" reserved for
            // clearTopic.
            if (value == null) {
               throw new NullPointerException();
            }

            this.topic_ = value;
         } else {
            this.topicBuilder_.setMessage(value);
         }

         this.bitField0_ |= 4;
         this.onChanged();
         return this;
      }

      public Builder setTopic(InternalTopic.Builder builderForValue) {
         if (this.topicBuilder_ == null) {
            // The given builder is built at once, so later changes to builderForValue do not reach
            // this message.
            this.topic_ = builderForValue.build();
         } else {
            this.topicBuilder_.setMessage(builderForValue.build());
         }

         this.bitField0_ |= 4;
         this.onChanged();
         return this;
      }

      public Builder mergeTopic(InternalTopic value) {
         if (this.topicBuilder_ == null) {
            // Merges into the existing topic only when it is set and non-default; otherwise the
            // incoming value replaces it directly without creating a nested builder.
            if ((this.bitField0_ & 4) != 0 && this.topic_ != null && this.topic_ != InternalTopic.getDefaultInstance()) {
               this.getTopicBuilder().mergeFrom(value);
            } else {
               this.topic_ = value;
            }
         } else {
            this.topicBuilder_.mergeFrom(value);
         }

         this.bitField0_ |= 4;
         this.onChanged();
         return this;
      }

      public Builder clearTopic() {
         // -5 clears only the topic bit (4).
         this.bitField0_ &= -5;
         this.topic_ = null;
         if (this.topicBuilder_ != null) {
            this.topicBuilder_.dispose();
            this.topicBuilder_ = null;
         }

         this.onChanged();
         return this;
      }

      public InternalTopic.Builder getTopicBuilder() {
         // Asking for the nested builder marks the topic as present even if the caller never edits
         // it, so build will then emit a topic (possibly empty).
         this.bitField0_ |= 4;
         this.onChanged();
         return (InternalTopic.Builder)this.getTopicFieldBuilder().getBuilder();
      }

      @Override
      public InternalTopicOrBuilder getTopicOrBuilder() {
         if (this.topicBuilder_ != null) {
            return this.topicBuilder_.getMessageOrBuilder();
         } else {
            return this.topic_ == null ? InternalTopic.getDefaultInstance() : this.topic_;
         }
      }

      private SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> getTopicFieldBuilder() {
         if (this.topicBuilder_ == null) {
            // Seeds the field builder with the current topic (or the default) and hands ownership
            // to it, which is why topic_ is nulled right after.
            this.topicBuilder_ = new SingleFieldBuilderV3<>(this.getTopic(), this.getParentForChildren(), this.isClean());
            this.topic_ = null;
         }

         return this.topicBuilder_;
      }

      @Override
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }
   }
}
