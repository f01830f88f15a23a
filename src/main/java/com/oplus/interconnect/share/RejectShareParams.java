package com.oplus.interconnect.share;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


/**
 * Refuses a share offered to an agent. A protobuf-lite message of the share service's protocol.
 */
public final class RejectShareParams extends GeneratedMessageLite<RejectShareParams, RejectShareParams.Builder> implements MessageLiteOrBuilder {
    private InternalShareAgentClient client_;
    private String reason_ = "";

    private RejectShareParams() {
    }

    public InternalShareAgentClient getClient() {
        return client_ == null ? InternalShareAgentClient.getDefaultInstance() : client_;
    }

    public String getReason() {
        return reason_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static RejectShareParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static RejectShareParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<RejectShareParams, Builder> implements MessageLiteOrBuilder {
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

        public String getReason() {
            return instance.getReason();
        }

        public Builder setReason(String value) {
            value.getClass();
            copyOnWrite();
            instance.reason_ = value;
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new RejectShareParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"client_", "reason_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\002\000\000\001\002\002\000\000\000\001\011\002\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<RejectShareParams> parser = PARSER;
                if (parser == null) {
                    synchronized (RejectShareParams.class) {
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

    private static final RejectShareParams DEFAULT_INSTANCE;
    private static volatile Parser<RejectShareParams> PARSER;

    static {
        RejectShareParams defaultInstance = new RejectShareParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(RejectShareParams.class, defaultInstance);
    }
}
