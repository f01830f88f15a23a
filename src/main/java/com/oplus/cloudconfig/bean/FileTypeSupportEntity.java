/*
 * Holds one file-type entry as four string fields, each tagged with a FieldIndex position from 1
 * to 4 and reached through plain getters and setters. Every field starts as an empty string, but
 * the setters store whatever they are given, including null.
 */
package com.oplus.cloudconfig.bean;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public final class FileTypeSupportEntity {

    @FieldIndex(index = 1)
    private String type = "";

    @FieldIndex(index = 2)
    private String typeInt = "";

    @FieldIndex(index = 3)
    private String length = "";

    @FieldIndex(index = 4)
    private String convertedSuffix = "";

    public final String getConvertedSuffix() {
        return this.convertedSuffix;
    }

    public final String getLength() {
        return this.length;
    }

    public final String getType() {
        return this.type;
    }

    public final String getTypeInt() {
        return this.typeInt;
    }

    public final void setConvertedSuffix(String convertedSuffix) {
        this.convertedSuffix = convertedSuffix;
    }

    public final void setLength(String length) {
        this.length = length;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setTypeInt(String typeInt) {
        this.typeInt = typeInt;
    }
}
