package com.oplus.interconnect.share;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


/**
 * An event the share service sends back to a registered client. A protobuf-lite message of the share service's protocol.
 */
public final class ShareAgentEvent extends GeneratedMessageLite<ShareAgentEvent, ShareAgentEvent.Builder> implements MessageLiteOrBuilder {
    private int type_;
    private InternalShareAgentClient client_;

    private ShareAgentEvent() {
    }

    public EventType getType() {
        return EventType.forNumber(type_);
    }

    public InternalShareAgentClient getClient() {
        return client_ == null ? InternalShareAgentClient.getDefaultInstance() : client_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static ShareAgentEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ShareAgentEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ShareAgentEvent, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public EventType getType() {
            return instance.getType();
        }

        public Builder setType(EventType value) {
            copyOnWrite();
            instance.type_ = value.getNumber();
            return this;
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

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ShareAgentEvent();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"type_", "client_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\002\000\000\001\002\002\000\000\000\001\004\002\011", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ShareAgentEvent> parser = PARSER;
                if (parser == null) {
                    synchronized (ShareAgentEvent.class) {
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

    /** The kind of event. */
    public enum EventType {
        UNKNOWN(0),
        AGENT_FOUND(1);

        private final int number;

        EventType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static EventType forNumber(int number) {
            return number == 1 ? AGENT_FOUND : UNKNOWN;
        }
    }

    private static final ShareAgentEvent DEFAULT_INSTANCE;
    private static volatile Parser<ShareAgentEvent> PARSER;

    static {
        ShareAgentEvent defaultInstance = new ShareAgentEvent();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ShareAgentEvent.class, defaultInstance);
    }
}
