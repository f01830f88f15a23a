package com.oplus.interconnect.share;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.List;

/**
 * The card's thumbnails. A protobuf-lite message of the share service's protocol.
 */
public final class InternalSharedThumbnailParams extends GeneratedMessageLite<InternalSharedThumbnailParams, InternalSharedThumbnailParams.Builder> implements MessageLiteOrBuilder {
    private Internal.ProtobufList<InternalThumbnailParams> thumbnailList_ = emptyProtobufList();

    private InternalSharedThumbnailParams() {
    }

    public List<InternalThumbnailParams> getThumbnailListList() {
        return thumbnailList_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static InternalSharedThumbnailParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalSharedThumbnailParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<InternalSharedThumbnailParams, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addAllThumbnailList(Iterable<? extends InternalThumbnailParams> values) {
            copyOnWrite();
            if (!instance.thumbnailList_.isModifiable()) {
                instance.thumbnailList_ = GeneratedMessageLite.mutableCopy(instance.thumbnailList_);
            }
            AbstractMessageLite.addAll(values, instance.thumbnailList_);
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new InternalSharedThumbnailParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"thumbnailList_", InternalThumbnailParams.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\001\000\000\001\001\001\000\001\000\001\033", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<InternalSharedThumbnailParams> parser = PARSER;
                if (parser == null) {
                    synchronized (InternalSharedThumbnailParams.class) {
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

    private static final InternalSharedThumbnailParams DEFAULT_INSTANCE;
    private static volatile Parser<InternalSharedThumbnailParams> PARSER;

    static {
        InternalSharedThumbnailParams defaultInstance = new InternalSharedThumbnailParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(InternalSharedThumbnailParams.class, defaultInstance);
    }
}
