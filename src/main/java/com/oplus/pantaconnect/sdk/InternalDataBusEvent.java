/*
 * Defines an immutable protobuf message with a nested InternalTopic (field 1) and two UTF-8 string
 * fields, event (2) and param (3), and a mutable Builder that assembles it. Every parse goes
 * through PARSER, which creates a Builder, merges the wire data tag by tag and calls buildPartial,
 * so even a failed parse can carry whatever was read. The Builder records which fields were set in
 * bitField0_ (1 topic, 2 event, 4 param), and buildPartial copies only those into a new message;
 * unset fields keep the empty-string or null defaults. Each string field holds either a String or
 * a ByteString and is converted on demand by whichever getter is called, with the result cached
 * back into the field. Serialization omits a null topic and empty strings, and the serialized size
 * and hash code are memoized after the first computation.
 */
package com.oplus.pantaconnect.sdk;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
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

public final class InternalDataBusEvent extends GeneratedMessageV3 implements InternalDataBusEventOrBuilder {
    /**
     * Shared empty message returned for unset values; toBuilder and Builder.mergeFrom compare
     * against it by identity to skip work.
     */
    private static final InternalDataBusEvent DEFAULT_INSTANCE = new InternalDataBusEvent();
    public static final int EVENT_FIELD_NUMBER = 2;
    public static final int PARAM_FIELD_NUMBER = 3;
    /**
     * Parser behind every static parseFrom; on any failure it still builds a partial message from
     * what the builder consumed and attaches it to the thrown InvalidProtocolBufferException.
     */
    private static final Parser<InternalDataBusEvent> PARSER = new AbstractParser<InternalDataBusEvent>() {
        @Override
        public InternalDataBusEvent parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            Builder builder = InternalDataBusEvent.newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // An UninitializedMessageException is converted so callers only ever see
                // InvalidProtocolBufferException from this parser.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e2) {
                // A plain I/O error is wrapped the same way, keeping the partial message attached.
                throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };
    public static final int TOPIC_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0;
    /**
     * Holds a String or a ByteString; volatile so a representation swapped by a getter on one
     * thread is visible to others.
     */
    private volatile Object event_;
    /**
     * Cache for isInitialized: -1 not yet computed, 0 false, 1 true.
     */
    private byte memoizedIsInitialized;
    private volatile Object param_;
    /**
     * Null means the topic is absent; getters substitute InternalTopic's default instance instead
     * of returning null.
     */
    private InternalTopic topic_;

    /**
     * Fields start at their defaults here; Builder.buildPartial then overwrites only those whose
     * presence bits are set.
     */
    private InternalDataBusEvent(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.event_ = "";
        this.param_ = "";
        this.memoizedIsInitialized = (byte) -1;
    }

    private InternalDataBusEvent() {
        this.event_ = "";
        this.param_ = "";
        this.memoizedIsInitialized = (byte) -1;
        this.event_ = "";
        this.param_ = "";
    }

    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new InternalDataBusEvent();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return Databus.internal_static_com_oplus_pantaconnect_sdk_InternalDataBusEvent_descriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return Databus.internal_static_com_oplus_pantaconnect_sdk_InternalDataBusEvent_fieldAccessorTable.ensureFieldAccessorsInitialized(InternalDataBusEvent.class, Builder.class);
    }

    @Override
    public boolean hasTopic() {
        // Presence is a null check, so a topic explicitly set to an empty InternalTopic still
        // counts as present.
        return this.topic_ != null;
    }

    @Override
    public InternalTopic getTopic() {
        InternalTopic internalTopic = this.topic_;
        return internalTopic == null ? InternalTopic.getDefaultInstance() : internalTopic;
    }

    @Override
    public InternalTopicOrBuilder getTopicOrBuilder() {
        InternalTopic internalTopic = this.topic_;
        return internalTopic == null ? InternalTopic.getDefaultInstance() : internalTopic;
    }

    @Override
    public String getEvent() {
        // The cast holds because event_ is only ever a String or ByteString. Example: a builder
        // given setEventBytes(copyFromUtf8("x")) builds a message whose event_ is a ByteString;
        // the first getEvent decodes "x" and stores it, so later calls return it directly.
        Object obj = this.event_;
        if (obj instanceof String) {
            return (String) obj;
        }
        String stringUtf8 = ((ByteString) obj).toStringUtf8();
        this.event_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getEventBytes() {
        // Inverse of getEvent: encodes once and caches the bytes, so repeated calls avoid
        // re-encoding until getEvent swaps the field back.
        Object obj = this.event_;
        if (obj instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
            this.event_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) obj;
    }

    @Override
    public String getParam() {
        Object obj = this.param_;
        if (obj instanceof String) {
            return (String) obj;
        }
        String stringUtf8 = ((ByteString) obj).toStringUtf8();
        this.param_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getParamBytes() {
        Object obj = this.param_;
        if (obj instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
            this.param_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) obj;
    }

    @Override
    public final boolean isInitialized() {
        // The message has no required fields, so the first call always records 1 and returns true.
        byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.topic_ != null) {
            output.writeMessage(1, getTopic());
        }
        if (!GeneratedMessageV3.isStringEmpty(this.event_)) {
            GeneratedMessageV3.writeString(output, 2, this.event_);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.param_)) {
            GeneratedMessageV3.writeString(output, 3, this.param_);
        }
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int computeMessageSize;
        // -1 means not yet computed; the cache stays valid because the lazy string swaps do not
        // change the encoded length.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        if (this.topic_ != null) {
            // Example: topic null, event "ab", param "" gives 0 here, then computeStringSize(2,
            // "ab") adds 1 tag byte + 1 length byte + 2 data bytes = 4, plus any unknown fields.
            computeMessageSize = 0 + CodedOutputStream.computeMessageSize(1, getTopic());
        } else {
            computeMessageSize = 0;
        }
        if (!GeneratedMessageV3.isStringEmpty(this.event_)) {
            computeMessageSize += GeneratedMessageV3.computeStringSize(2, this.event_);
        }
        if (!GeneratedMessageV3.isStringEmpty(this.param_)) {
            computeMessageSize += GeneratedMessageV3.computeStringSize(3, this.param_);
        }
        int serializedSize = computeMessageSize + getUnknownFields().getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects of other types fall back to the superclass comparison.
        if (!(obj instanceof InternalDataBusEvent)) {
            return super.equals(obj);
        }
        InternalDataBusEvent internalDataBusEvent = (InternalDataBusEvent) obj;
        // Presence must be compared first, because getTopic returns the default for an unset topic
        // and would otherwise equate unset with an explicit empty topic.
        if (hasTopic() != internalDataBusEvent.hasTopic()) {
            return false;
        }
        return (!hasTopic() || getTopic().equals(internalDataBusEvent.getTopic())) && getEvent().equals(internalDataBusEvent.getEvent()) && getParam().equals(internalDataBusEvent.getParam()) && getUnknownFields().equals(internalDataBusEvent.getUnknownFields());
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a hash that really comes out as 0 is recomputed on each
        // call.
        int memoized = this.memoizedHashCode;
        if (memoized != 0) {
            return memoized;
        }
        // Each field mixes in its field number times 37 and then its value times 53; the topic
        // contributes only when present, matching the presence rule in equals.
        int hashCode = 779 + getDescriptor().hashCode();
        if (hasTopic()) {
            hashCode = (((hashCode * 37) + 1) * 53) + getTopic().hashCode();
        }
        int hashCode2 = (((((((((hashCode * 37) + 2) * 53) + getEvent().hashCode()) * 37) + 3) * 53) + getParam().hashCode()) * 29) + getUnknownFields().hashCode();
        this.memoizedHashCode = hashCode2;
        return hashCode2;
    }

    public static InternalDataBusEvent parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static InternalDataBusEvent parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static InternalDataBusEvent parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static InternalDataBusEvent parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static InternalDataBusEvent parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes);
    }

    public static InternalDataBusEvent parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes, extensionRegistryLite);
    }

    /**
     * The stream variants go through parseWithIOException, so stream read errors surface as
     * IOException.
     */
    public static InternalDataBusEvent parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static InternalDataBusEvent parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    /**
     * Delimited parsing first reads a varint length prefix, which allows several messages to be
     * read one after another from the same stream.
     */
    public static InternalDataBusEvent parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static InternalDataBusEvent parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static InternalDataBusEvent parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static InternalDataBusEvent parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starting from DEFAULT_INSTANCE makes toBuilder return a fresh empty Builder without any
        // merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(InternalDataBusEvent internalDataBusEvent) {
        // Copies only the non-default fields of the given message into the empty builder,
        // following Builder.mergeFrom's rules.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(internalDataBusEvent);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped.
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        // A builder with a parent notifies that parent on change, which is how edits to a nested
        // builder reach the enclosing one.
        return new Builder(builderParent);
    }

    public static InternalDataBusEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<InternalDataBusEvent> parser() {
        return PARSER;
    }

    @Override
    public InternalDataBusEvent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Parser<InternalDataBusEvent> getParserForType() {
        return PARSER;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements InternalDataBusEventOrBuilder {
        /**
         * Presence bits: 1 topic, 2 event, 4 param; set by setters, merges and parsing, cleared by
         * the clear methods, and read by buildPartial0 to decide what to copy.
         */
        private int bitField0_;
        private Object event_;
        private Object param_;
        /**
         * Once created, this nested builder owns the topic value and topic_ is set to null, so
         * every topic accessor checks it first.
         */
        private SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> topicBuilder_;
        private InternalTopic topic_;

        public static final Descriptors.Descriptor getDescriptor() {
            return Databus.internal_static_com_oplus_pantaconnect_sdk_InternalDataBusEvent_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Databus.internal_static_com_oplus_pantaconnect_sdk_InternalDataBusEvent_fieldAccessorTable.ensureFieldAccessorsInitialized(InternalDataBusEvent.class, Builder.class);
        }

        private Builder() {
            this.event_ = "";
            this.param_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.event_ = "";
            this.param_ = "";
        }

        @Override
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.topic_ = null;
            SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> singleFieldBuilderV3 = this.topicBuilder_;
            if (singleFieldBuilderV3 != null) {
                singleFieldBuilderV3.dispose();
                this.topicBuilder_ = null;
            }
            this.event_ = "";
            this.param_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return Databus.internal_static_com_oplus_pantaconnect_sdk_InternalDataBusEvent_descriptor;
        }

        @Override
        public InternalDataBusEvent getDefaultInstanceForType() {
            return InternalDataBusEvent.getDefaultInstance();
        }

        @Override
        public InternalDataBusEvent build() {
            InternalDataBusEvent buildPartial = buildPartial();
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(buildPartial);
        }

        @Override
        public InternalDataBusEvent buildPartial() {
            // The constructor takes the unknown fields from this builder; with no bits set,
            // copying is skipped and the message keeps every default.
            InternalDataBusEvent internalDataBusEvent = new InternalDataBusEvent(this);
            if (this.bitField0_ != 0) {
                buildPartial0(internalDataBusEvent);
            }
            onBuilt();
            return internalDataBusEvent;
        }

        /**
         * Example: bits = 6 (event and param set, topic not) leaves topic_ null so the result has
         * hasTopic false, while event_ and param_ are copied in whatever String or ByteString form
         * they hold.
         */
        private void buildPartial0(InternalDataBusEvent internalDataBusEvent) {
            int bits = this.bitField0_;
            if ((bits & 1) != 0) {
                SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> singleFieldBuilderV3 = this.topicBuilder_;
                // When the nested builder exists, the topic is built from it; otherwise the stored
                // message is used as is.
                internalDataBusEvent.topic_ = singleFieldBuilderV3 == null ? this.topic_ : singleFieldBuilderV3.build();
            }
            if ((bits & 2) != 0) {
                internalDataBusEvent.event_ = this.event_;
            }
            if ((bits & 4) != 0) {
                internalDataBusEvent.param_ = this.param_;
            }
        }

        @Override
        public Builder mergeFrom(Message message) {
            // Other message types are merged through the superclass's descriptor-driven merge.
            if (message instanceof InternalDataBusEvent) {
                return mergeFrom((InternalDataBusEvent) message);
            }
            super.mergeFrom(message);
            return this;
        }

        public Builder mergeFrom(InternalDataBusEvent internalDataBusEvent) {
            // Merging the default instance changes nothing and returns at once.
            if (internalDataBusEvent == InternalDataBusEvent.getDefaultInstance()) {
                return this;
            }
            if (internalDataBusEvent.hasTopic()) {
                mergeTopic(internalDataBusEvent.getTopic());
            }
            // Only non-empty strings overwrite; for example, a destination event "a" merged with a
            // source event "" stays "a".
            if (!internalDataBusEvent.getEvent().isEmpty()) {
                // Copies the raw field, keeping its String or ByteString form without converting.
                this.event_ = internalDataBusEvent.event_;
                this.bitField0_ |= 2;
                onChanged();
            }
            if (!internalDataBusEvent.getParam().isEmpty()) {
                this.param_ = internalDataBusEvent.param_;
                this.bitField0_ |= 4;
                onChanged();
            }
            mergeUnknownFields(internalDataBusEvent.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            // getClass serves as a null check, so a null registry throws NullPointerException
            // before any input is read.
            extensionRegistryLite.getClass();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int readTag = codedInputStream.readTag();
                        // A tag is the field number shifted left 3 bits plus the wire type, so 10,
                        // 18 and 26 are fields 1, 2 and 3 as length-delimited values; 0 marks end
                        // of input.
                        if (readTag == 0) {
                            done = true;
                        } else if (readTag == 10) {
                            // Reading into the nested builder merges with any topic already
                            // present, so repeated field-1 entries combine instead of replacing
                            // each other.
                            codedInputStream.readMessage(getTopicFieldBuilder().getBuilder(), extensionRegistryLite);
                            this.bitField0_ |= 1;
                        } else if (readTag == 18) {
                            this.event_ = codedInputStream.readStringRequireUtf8();
                            this.bitField0_ |= 2;
                        } else if (readTag == 26) {
                            this.param_ = codedInputStream.readStringRequireUtf8();
                            this.bitField0_ |= 4;
                        } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // If the protobuf exception wraps an IOException, the underlying
                        // IOException is thrown instead.
                        throw e.unwrapIOException();
                    }
                } catch (Throwable t) {
                    // Notifies before rethrowing so fields already parsed are recorded, which lets
                    // PARSER package them via buildPartial.
                    onChanged();
                    throw t;
                }
            }
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public boolean hasTopic() {
            // Presence comes from the bit, not a null check, so getTopicBuilder alone marks the
            // topic present.
            return (this.bitField0_ & 1) != 0;
        }

        @Override
        public InternalTopic getTopic() {
            SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> singleFieldBuilderV3 = this.topicBuilder_;
            if (singleFieldBuilderV3 == null) {
                InternalTopic internalTopic = this.topic_;
                return internalTopic == null ? InternalTopic.getDefaultInstance() : internalTopic;
            }
            return singleFieldBuilderV3.getMessage();
        }

        public Builder setTopic(InternalTopic internalTopic) {
            SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> singleFieldBuilderV3 = this.topicBuilder_;
            if (singleFieldBuilderV3 == null) {
                // getClass throws NullPointerException for a null topic; the nested-builder branch
                // hands the value to setMessage instead.
                internalTopic.getClass();
                this.topic_ = internalTopic;
            } else {
                singleFieldBuilderV3.setMessage(internalTopic);
            }
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        public Builder setTopic(InternalTopic.Builder builder) {
            SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> singleFieldBuilderV3 = this.topicBuilder_;
            if (singleFieldBuilderV3 == null) {
                // The given builder is built immediately, so later changes to it do not affect
                // this field.
                this.topic_ = builder.build();
            } else {
                singleFieldBuilderV3.setMessage(builder.build());
            }
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        /**
         * Merges instead of replacing when a non-default topic is already set; otherwise the
         * argument is stored as is. Example: with no topic set, topic_ simply becomes the
         * argument.
         */
        public Builder mergeTopic(InternalTopic internalTopic) {
            SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> singleFieldBuilderV3 = this.topicBuilder_;
            if (singleFieldBuilderV3 == null) {
                InternalTopic currentTopic = this.topic_;
                if ((this.bitField0_ & 1) != 0 && currentTopic != null && currentTopic != InternalTopic.getDefaultInstance()) {
                    // getTopicBuilder creates the nested builder seeded with the current topic, so
                    // from here on the builder path is used.
                    getTopicBuilder().mergeFrom(internalTopic);
                } else {
                    this.topic_ = internalTopic;
                }
            } else {
                singleFieldBuilderV3.mergeFrom(internalTopic);
            }
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        public Builder clearTopic() {
            // -2 is all bits except 1, clearing only the topic presence bit.
            this.bitField0_ &= -2;
            this.topic_ = null;
            SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> singleFieldBuilderV3 = this.topicBuilder_;
            if (singleFieldBuilderV3 != null) {
                singleFieldBuilderV3.dispose();
                this.topicBuilder_ = null;
            }
            onChanged();
            return this;
        }

        /**
         * Sets the presence bit even if the caller never edits the returned builder, so the built
         * message will have a topic, possibly empty.
         */
        public InternalTopic.Builder getTopicBuilder() {
            this.bitField0_ |= 1;
            onChanged();
            return getTopicFieldBuilder().getBuilder();
        }

        @Override
        public InternalTopicOrBuilder getTopicOrBuilder() {
            SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> singleFieldBuilderV3 = this.topicBuilder_;
            if (singleFieldBuilderV3 != null) {
                return singleFieldBuilderV3.getMessageOrBuilder();
            }
            InternalTopic internalTopic = this.topic_;
            return internalTopic == null ? InternalTopic.getDefaultInstance() : internalTopic;
        }

        private SingleFieldBuilderV3<InternalTopic, InternalTopic.Builder, InternalTopicOrBuilder> getTopicFieldBuilder() {
            if (this.topicBuilder_ == null) {
                // Seeded with the current topic, then topic_ is nulled so the nested builder is
                // the only copy of the value.
                this.topicBuilder_ = new SingleFieldBuilderV3<>(getTopic(), getParentForChildren(), isClean());
                this.topic_ = null;
            }
            return this.topicBuilder_;
        }

        @Override
        public String getEvent() {
            Object obj = this.event_;
            if (obj instanceof String) {
                return (String) obj;
            }
            String stringUtf8 = ((ByteString) obj).toStringUtf8();
            this.event_ = stringUtf8;
            return stringUtf8;
        }

        @Override
        public ByteString getEventBytes() {
            Object obj = this.event_;
            if (obj instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
                this.event_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) obj;
        }

        public Builder setEvent(String str) {
            // getClass serves as a null check, throwing NullPointerException for a null string.
            str.getClass();
            this.event_ = str;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder clearEvent() {
            // Resets to the default "" and clears bit 2 (-3 keeps every other bit), so
            // buildPartial leaves the message's own default.
            this.event_ = InternalDataBusEvent.getDefaultInstance().getEvent();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        public Builder setEventBytes(ByteString byteString) {
            byteString.getClass();
            // Rejects invalid UTF-8 up front with an IllegalArgumentException instead of storing
            // bytes that could not be decoded later.
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.event_ = byteString;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        @Override
        public String getParam() {
            Object obj = this.param_;
            if (obj instanceof String) {
                return (String) obj;
            }
            String stringUtf8 = ((ByteString) obj).toStringUtf8();
            this.param_ = stringUtf8;
            return stringUtf8;
        }

        @Override
        public ByteString getParamBytes() {
            Object obj = this.param_;
            if (obj instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
                this.param_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) obj;
        }

        public Builder setParam(String str) {
            str.getClass();
            this.param_ = str;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        public Builder clearParam() {
            // Resets to the default "" and clears bit 4 (-5 keeps every other bit), so
            // buildPartial leaves the message's own default.
            this.param_ = InternalDataBusEvent.getDefaultInstance().getParam();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        public Builder setParamBytes(ByteString byteString) {
            byteString.getClass();
            // Rejects invalid UTF-8 before storing, as setEventBytes does.
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.param_ = byteString;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.setUnknownFields(unknownFieldSet);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }
    }
}
