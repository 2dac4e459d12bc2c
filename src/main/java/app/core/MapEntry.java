package app.core;

public final class MapEntry extends
        com.google.protobuf.GeneratedMessageLite<MapEntry, MapEntry.Builder> implements
        com.google.protobuf.MessageLiteOrBuilder {
    private MapEntry() {
        key_ = "";
        value_ = com.google.protobuf.ByteString.EMPTY;
    }

    private int bitField0_;
    private String key_;

    /**
     * @return The key.
     */
    public String getKey() {
        return key_;
    }

    private com.google.protobuf.ByteString value_;

    /**
     * @return The value.
     */
    public com.google.protobuf.ByteString getValue() {
        return value_;
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new MapEntry();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "bitField0_",
                        "key_",
                        "value_",
                };
                String info = "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u100a\u0001";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<MapEntry> parser = PARSER;
                if (parser == null) {
                    synchronized (MapEntry.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<MapEntry>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static final MapEntry DEFAULT_INSTANCE;

    static {
        MapEntry defaultInstance = new MapEntry();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                MapEntry.class, defaultInstance);
    }

    public static MapEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<MapEntry> PARSER;

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    MapEntry, MapEntry.Builder> implements
            com.google.protobuf.MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
