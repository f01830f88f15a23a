/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the value parsers of a searched field, known by their wire names.
 */
package com.oplus.dmp.sdk.index.config;

import com.oplus.dmp.sdk.common.exception.ParseException;

public enum Parser {
    TIME("TimeParser"),
    NUMBER("NumberParser");

    private final String mName;

    Parser(String name) {
        mName = name;
    }

    public static Parser fromValue(String name) throws ParseException {
        for (Parser parser : values()) {
            if (parser.mName.equals(name)) {
                return parser;
            }
        }
        throw new ParseException("unknown parser: " + name);
    }

    public String getName() {
        return mName;
    }
}
