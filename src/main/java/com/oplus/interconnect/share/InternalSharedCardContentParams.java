package com.oplus.interconnect.share;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.List;

/**
 * The card's text lines. A protobuf-lite message of the share service's protocol.
 */
public final class InternalSharedCardContentParams extends GeneratedMessageLite<InternalSharedCardContentParams, InternalSharedCardContentParams.Builder> implements MessageLiteOrBuilder {
    private Internal.ProtobufList<InternalSharedTextLineParams> textLine_ = emptyProtobufList();

    private InternalSharedCardContentParams() {
    }

    public List<InternalSharedTextLineParams> getTextLineList() {
        return textLine_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static InternalSharedCardContentParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalSharedCardContentParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<InternalSharedCardContentParams, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addAllTextLine(Iterable<? extends InternalSharedTextLineParams> values) {
            copyOnWrite();
            if (!instance.textLine_.isModifiable()) {
                instance.textLine_ = GeneratedMessageLite.mutableCopy(instance.textLine_);
            }
            AbstractMessageLite.addAll(values, instance.textLine_);
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new InternalSharedCardContentParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"textLine_", InternalSharedTextLineParams.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\001\000\000\001\001\001\000\001\000\001\033", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<InternalSharedCardContentParams> parser = PARSER;
                if (parser == null) {
                    synchronized (InternalSharedCardContentParams.class) {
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

    private static final InternalSharedCardContentParams DEFAULT_INSTANCE;
    private static volatile Parser<InternalSharedCardContentParams> PARSER;

    static {
        InternalSharedCardContentParams defaultInstance = new InternalSharedCardContentParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(InternalSharedCardContentParams.class, defaultInstance);
    }
}
