/*
 * Holds a three-field protobuf message (an int32, a bool and an int64 at field numbers 1 to 3)
 * with proto3-style defaults: a zero or false value is never written and never merged, so it
 * cannot be told apart from an unset field. Bytes are read through PARSER, which runs
 * Builder.mergeFrom on a stream and then buildPartial. The Builder marks assigned fields in
 * bitField0_, and buildPartial copies only those into a new Options. Serialized size and hash are
 * computed once and cached on the instance, and fields unknown to this schema are kept and written
 * back by writeTo.
 */
package proto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import descriptors.OptionsProto;

import java.io.IOException;

public final class Options extends GeneratedMessageV3 implements MessageOrBuilder {

    /**
     * Shared all-default instance; toBuilder and Builder.mergeFrom(Options) compare against it by
     * identity to skip work.
     */
    public static final Options DEFAULT_INSTANCE = new Options();

    public static final AbstractParser<Options> PARSER = new AbstractParser<Options>() {
        @Override
        public final Options parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite)
                throws InvalidProtocolBufferException {
            // Starts from an empty builder, since toBuilder on DEFAULT_INSTANCE merges nothing.
            Builder builder = DEFAULT_INSTANCE.toBuilder();
            try {
                builder.mergeFrom(codedInputStream, extensionRegistryLite);
            } catch (InvalidProtocolBufferException e) {
                // Each failure carries the fields decoded so far through setUnfinishedMessage, and
                // a plain IOException is wrapped, so callers only see
                // InvalidProtocolBufferException.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            // Uses buildPartial rather than build, so no initialization check runs while parsing.
            return builder.buildPartial();
        }
    };

    /** Field 1. */
    public int level = 0;

    /** Field 2. */
    public boolean enabled = false;

    /** Field 3. */
    public long timestamp = 0L;

    // -1 not yet computed, 0 false, 1 true
    public byte memoizedIsInitialized = -1;

    /**
     * Used by buildPartial, which then assigns the declared fields itself.
     */
    public Options(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Helper that buildPartial uses to assign enabled; it returns the value it stored.
     */
    public static boolean setEnabled(Options message, boolean enabled) {
        message.enabled = enabled;
        return enabled;
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Message.Builder newBuilderForType() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public Options() {
    }

    @Override
    public final Builder toBuilder() {
        // The default instance gets a fresh builder with nothing to merge; any other instance
        // copies its non-default fields and unknown fields.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Options)) {
            // Objects that are not Options go to the superclass comparison instead of returning
            // false directly.
            return super.equals(o);
        }
        Options other = (Options) o;
        if (level != other.level) {
            return false;
        }
        if (enabled != other.enabled) {
            return false;
        }
        if (timestamp != other.timestamp) {
            return false;
        }
        // Unknown fields count toward equality, so two messages with the same three values but
        // different unknown data are unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) {
            return false;
        }
        return true;
    }

    @Override
    public final Parser<Options> getParserForType() {
        return PARSER;
    }

    @Override
    public final int getSerializedSize() {
        // memoizedSize starts at -1 in the superclass, so any other value is a cached result.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int total;
        // Each present field costs one tag byte plus its varint. For example, level 1, enabled
        // true and timestamp 0 give 2 + 2 + 0 = 4 bytes before unknown fields; a negative level
        // takes 11 bytes, because int32 varints are sign-extended to 10 bytes.
        if (level != 0) {
            total = CodedOutputStream.computeInt32Size(1, level);
        } else {
            total = 0;
        }
        if (enabled) {
            total += CodedOutputStream.computeBoolSize(2, enabled);
        }
        if (timestamp != 0L) {
            total += CodedOutputStream.computeInt64Size(3, timestamp);
        }
        // The cache is not cleared when the public fields change later, so it keeps the size from
        // the first call.
        return this.memoizedSize = getUnknownFields().getSerializedSize() + total;
    }

    @Override
    public final int hashCode() {
        int hash = this.memoizedHashCode;
        // 0 means not yet computed, so a hash that really comes out as 0 is recomputed on every
        // call.
        if (hash != 0) {
            return hash;
        }
        // Mixes in the descriptor's hash, then for each field multiplies by 37, adds the field
        // number, multiplies by 53 and adds the value's hash; the total is multiplied by 29 and
        // the unknown fields' hash is added at the end.
        int withLevel = ((((OptionsProto.optionsDescriptor.hashCode() + 779) * 37 + 1) * 53 + level) * 37 + 2) * 53;
        int withEnabled = ((Internal.hashBoolean(enabled) + withLevel) * 37 + 3) * 53;
        int withTimestamp = (Internal.hashLong(timestamp) + withEnabled) * 29;
        return this.memoizedHashCode = getUnknownFields().hashCode() + withTimestamp;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return OptionsProto.optionsFieldAccessorTable.ensureFieldAccessorsInitialized(Options.class, Builder.class);
    }

    @Override
    public final boolean isInitialized() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        // Options has no required fields, so the first check caches 1 and returns true.
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public final Object newInstance(GeneratedMessageV3.UnusedPrivateParameter parameter) {
        return new Options();
    }

    @Override
    public final void writeTo(CodedOutputStream stream) throws IOException {
        // Writes the same fields, under the same default-skipping rules and in the same order, as
        // getSerializedSize counts them.
        if (level != 0) {
            stream.writeInt32(1, level);
        }
        if (enabled) {
            stream.writeBool(2, enabled);
        }
        if (timestamp != 0L) {
            stream.writeInt64(3, timestamp);
        }
        // Unknown fields are written after the known ones, so data from a wider schema survives a
        // round trip.
        getUnknownFields().writeTo(stream);
    }

    public static final class Builder extends GeneratedMessageV3.Builder implements MessageOrBuilder {
        // bit 1: level, bit 2: enabled, bit 4: timestamp
        public int bitField0_;
        public int level;
        public boolean enabled;
        public long timestamp;

        public Builder() {
        }

        @Override
        public final Message getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final GeneratedMessageV3.Builder setUnknownFields(UnknownFieldSet set) {
            return (Builder) super.setUnknownFields(set);
        }

        public Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
        }

        @Override
        public final GeneratedMessageV3.Builder mergeUnknownFields(UnknownFieldSet set) {
            return (Builder) super.mergeUnknownFields(set);
        }

        @Override
        public final AbstractMessage.Builder mergeFrom(Message message) {
            // Another Options takes the typed merge below; any other message uses the superclass's
            // descriptor-based merge.
            Builder builder = this;
            if (message instanceof Options) {
                builder = mergeFrom((Options) message);
            } else {
                super.mergeFrom(message);
            }
            return builder;
        }

        /**
         * Setting marks presence in bitField0_ so buildPartial copies the value, and onChanged
         * notifies any parent builder.
         */
        public final Builder setLevel(int value) {
            level = value;
            bitField0_ |= 1;
            onChanged();
            return this;
        }

        public final Builder setTimestamp(long value) {
            timestamp = value;
            bitField0_ |= 4;
            onChanged();
            return this;
        }

        public final Builder mergeFrom(Options other) {
            // Merging the default instance would change nothing, so it returns early.
            if (other == DEFAULT_INSTANCE) {
                return this;
            }
            // Only non-default values overwrite this builder, so merging a message whose level is
            // 0 leaves the current level as it was.
            if (other.level != 0) {
                level = other.level;
                bitField0_ |= 1;
                onChanged();
            }
            if (other.enabled) {
                enabled = other.enabled;
                bitField0_ |= 2;
                onChanged();
            }
            if (other.timestamp != 0L) {
                timestamp = other.timestamp;
                bitField0_ |= 4;
                onChanged();
            }
            // Unknown fields from the other message are merged in as well.
            super.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final Builder mergeFrom(CodedInputStream stream, ExtensionRegistryLite lite) throws IOException {
            // A null registry is rejected before any bytes are read.
            if (lite == null) {
                throw new NullPointerException();
            }
            boolean done = false;
            try {
                while (!done) {
                    int tag = stream.readTag();
                    // readTag returns 0 at the end of input, which stops the loop.
                    if (tag != 0) {
                        // A tag is the field number shifted left three bits, joined with wire type
                        // 0 (varint) for these fields: field 1 gives 8, field 2 gives 16 and field
                        // 3 gives 24.
                        if (tag == 8) {
                            level = stream.readInt32();
                            bitField0_ |= 1;
                            continue;
                        }
                        if (tag == 16) {
                            enabled = stream.readBool();
                            bitField0_ |= 2;
                            continue;
                        }
                        if (tag == 24) {
                            timestamp = stream.readInt64();
                            bitField0_ |= 4;
                            continue;
                        }
                        // Other tags, including a known field number with an unexpected wire type,
                        // are kept as unknown fields; when parseUnknownField returns false, for
                        // example on an end-group tag, parsing stops.
                        if (parseUnknownField(stream, lite, tag)) {
                            continue;
                        }
                    }
                    done = true;
                }
            } catch (InvalidProtocolBufferException e) {
                // An I/O error wrapped inside the protobuf exception is rethrown as the underlying
                // IOException.
                throw e.unwrapIOException();
            } finally {
                // Runs even after a failure, so a parent builder still learns about the fields
                // merged so far.
                onChanged();
            }
            return this;
        }

        @Override
        public final Descriptors.Descriptor getDescriptorForType() {
            return OptionsProto.optionsDescriptor;
        }

        public final Builder setEnabled(boolean value) {
            enabled = value;
            bitField0_ |= 2;
            onChanged();
            return this;
        }

        @Override
        public final Options build() {
            Options result = buildPartial();
            // Options.isInitialized reports true unless its cache has been set to 0, so in
            // practice build behaves like buildPartial.
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return OptionsProto.optionsFieldAccessorTable.ensureFieldAccessorsInitialized(Options.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            // There are no required fields, so the builder reports itself initialized without
            // checking.
            return true;
        }

        @Override
        public final Options buildPartial() {
            Options result = new Options(this);
            // Only fields marked present are copied. For example, after setLevel(5) only bit 1 is
            // set, so the result has level 5 with enabled false and timestamp 0.
            int bits = bitField0_;
            if (bits != 0) {
                if ((bits & 1) != 0) {
                    result.level = level;
                }
                if ((bits & 2) != 0) {
                    Options.setEnabled(result, enabled);
                }
                if ((bits & 4) != 0) {
                    result.timestamp = timestamp;
                }
            }
            // onBuilt tells the superclass that a message was produced from this builder.
            onBuilt();
            return result;
        }

        @Override
        public final Builder clear() {
            super.clear();
            // Clears the presence bits along with the values, so a later buildPartial copies
            // nothing.
            bitField0_ = 0;
            level = 0;
            enabled = false;
            timestamp = 0L;
            return this;
        }
    }
}
