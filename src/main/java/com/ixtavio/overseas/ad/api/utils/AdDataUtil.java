/*
 * Turns numeric creative and channel codes into their constant names. A null code is looked up as
 * 0, and a code with no matching constant gives the literal text "NULL".
 */
package com.ixtavio.overseas.ad.api.utils;

import com.ixtavio.overseas.ad.biz.strategy.proto.Channel;
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement;

public final class AdDataUtil {
    /**
     * The constructor is private, so INSTANCE is the only instance, even though both methods are
     * static.
     */
    public static final AdDataUtil INSTANCE = new AdDataUtil();

    private AdDataUtil() {
    }

    public static final String getCreativeName(Integer num) {
        ChannelPlacement.Creative fromValue = ChannelPlacement.Creative.fromValue(num != null ? num.intValue() : 0);
        String name = fromValue != null ? fromValue.name() : null;
        return name == null ? "NULL" : name;
    }

    public static final String getChannelName(Integer num) {
        Channel fromValue = Channel.fromValue(num != null ? num.intValue() : 0);
        String name = fromValue != null ? fromValue.name() : null;
        return name == null ? "NULL" : name;
    }
}
