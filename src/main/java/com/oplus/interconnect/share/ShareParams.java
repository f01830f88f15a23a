package com.oplus.interconnect.share;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


/**
 * Starts a share of the data with its card. A protobuf-lite message of the share service's protocol.
 */
public final class ShareParams extends GeneratedMessageLite<ShareParams, ShareParams.Builder> implements MessageLiteOrBuilder {
    private InternalShareAgentClient client_;
    private InternalSharedData data_;
    private InternalSharedCardParams card_;

    private ShareParams() {
    }

    public InternalShareAgentClient getClient() {
        return client_ == null ? InternalShareAgentClient.getDefaultInstance() : client_;
    }

    public InternalSharedData getData() {
        return data_ == null ? InternalSharedData.getDefaultInstance() : data_;
    }

    public InternalSharedCardParams getCard() {
        return card_ == null ? InternalSharedCardParams.getDefaultInstance() : card_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static ShareParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ShareParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ShareParams, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public InternalShareAgentClient getClient() {
            return instance.getClient();
        }

        public Builder setClient(InternalShareAgentClient value) {
            value.getClass();
            copyOnWrite();
            instance.client_ = value;
            return this;
        }

        public InternalSharedData getData() {
            return instance.getData();
        }

        public Builder setData(InternalSharedData value) {
            value.getClass();
            copyOnWrite();
            instance.data_ = value;
            return this;
        }

        public InternalSharedCardParams getCard() {
            return instance.getCard();
        }

        public Builder setCard(InternalSharedCardParams value) {
            value.getClass();
            copyOnWrite();
            instance.card_ = value;
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ShareParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"client_", "data_", "card_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\003\000\000\001\003\003\000\000\000\001\011\002\011\003\011", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ShareParams> parser = PARSER;
                if (parser == null) {
                    synchronized (ShareParams.class) {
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

    private static final ShareParams DEFAULT_INSTANCE;
    private static volatile Parser<ShareParams> PARSER;

    static {
        ShareParams defaultInstance = new ShareParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ShareParams.class, defaultInstance);
    }
}
