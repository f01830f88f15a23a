package com.oplus.interconnect.share;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


/**
 * Registers or unregisters a client for a share event. A protobuf-lite message of the share service's protocol.
 */
public final class ShareRegisterParams extends GeneratedMessageLite<ShareRegisterParams, ShareRegisterParams.Builder> implements MessageLiteOrBuilder {
    private InternalShareAgentClient client_;
    private String event_ = "";

    private ShareRegisterParams() {
    }

    public InternalShareAgentClient getClient() {
        return client_ == null ? InternalShareAgentClient.getDefaultInstance() : client_;
    }

    public String getEvent() {
        return event_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static ShareRegisterParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ShareRegisterParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ShareRegisterParams, Builder> implements MessageLiteOrBuilder {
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

        public String getEvent() {
            return instance.getEvent();
        }

        public Builder setEvent(String value) {
            value.getClass();
            copyOnWrite();
            instance.event_ = value;
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ShareRegisterParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"client_", "event_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\002\000\000\001\002\002\000\000\000\001\011\002\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ShareRegisterParams> parser = PARSER;
                if (parser == null) {
                    synchronized (ShareRegisterParams.class) {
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

    private static final ShareRegisterParams DEFAULT_INSTANCE;
    private static volatile Parser<ShareRegisterParams> PARSER;

    static {
        ShareRegisterParams defaultInstance = new ShareRegisterParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ShareRegisterParams.class, defaultInstance);
    }
}
