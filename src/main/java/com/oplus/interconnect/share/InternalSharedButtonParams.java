package com.oplus.interconnect.share;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.util.Collections;
import java.util.Map;

/**
 * The card's button extras. A protobuf-lite message of the share service's protocol.
 */
public final class InternalSharedButtonParams extends GeneratedMessageLite<InternalSharedButtonParams, InternalSharedButtonParams.Builder> implements MessageLiteOrBuilder {
    private MapFieldLite<String, String> buttonExtras_ = MapFieldLite.emptyMapField();

    private InternalSharedButtonParams() {
    }

    public Map<String, String> getButtonExtrasMap() {
        return Collections.unmodifiableMap(buttonExtras_);
    }

    private static final class ButtonExtrasDefaultEntryHolder {
        static final MapEntryLite<String, String> DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(
            WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static InternalSharedButtonParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalSharedButtonParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<InternalSharedButtonParams, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder putAllButtonExtras(Map<String, String> values) {
            copyOnWrite();
            if (!instance.buttonExtras_.isMutable()) {
                instance.buttonExtras_ = instance.buttonExtras_.mutableCopy();
            }
            instance.buttonExtras_.putAll(values);
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new InternalSharedButtonParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"buttonExtras_", ButtonExtrasDefaultEntryHolder.DEFAULT_ENTRY};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\001\000\000\001\001\001\001\000\000\001\062", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<InternalSharedButtonParams> parser = PARSER;
                if (parser == null) {
                    synchronized (InternalSharedButtonParams.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    private static final InternalSharedButtonParams DEFAULT_INSTANCE;
    private static volatile Parser<InternalSharedButtonParams> PARSER;

    static {
        InternalSharedButtonParams defaultInstance = new InternalSharedButtonParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(InternalSharedButtonParams.class, defaultInstance);
    }
}
