/*
 * Carries one parsed service response: a string code, a msg text and a nested Data record
 * describing a converted file. Both classes are plain mutable holders with no validation, so any
 * field may be null until a setter fills it. @Keep stops code shrinking from removing or renaming
 * these classes and their members.
 */
package com.oplus.format.util.http.response;

import androidx.annotation.Keep;

/**
 * Keeping the class also keeps its field and accessor names as written.
 */
@Keep
public class FormatResponse {
    private String code;
    private Data data;
    private String msg;

    public String getCode() {
        return this.code;
    }

    public Data getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setCode(String str) {
        this.code = str;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMsg(String str) {
        this.msg = str;
    }

    @Override
    public String toString() {
        // Only msg is wrapped in quotes here. Data is printed through its own toString, or as
        // "null" when unset.
        return "FormatResponse{code=" + this.code + ", msg='" + this.msg + "', data=" + this.data + '}';
    }

    @Keep
    public static class Data {
        private String convertedKey;
        /**
         * This is a boxed Long, so an absent value stays null. Unboxing getConvertedLength() into
         * a long would then throw a NullPointerException, so callers must check for null first.
         */
        private Long convertedLength;
        private String convertedMd5;
        private String convertedName;
        private String id;
        private String previewUrl;
        private String token;

        public String getConvertedKey() {
            return this.convertedKey;
        }

        public Long getConvertedLength() {
            return this.convertedLength;
        }

        public String getConvertedMd5() {
            return this.convertedMd5;
        }

        public String getConvertedName() {
            return this.convertedName;
        }

        public String getId() {
            return this.id;
        }

        public String getPreviewUrl() {
            return this.previewUrl;
        }

        public String getToken() {
            return this.token;
        }

        public void setConvertedKey(String str) {
            this.convertedKey = str;
        }

        public void setConvertedLength(Long l) {
            this.convertedLength = l;
        }

        public void setConvertedMd5(String str) {
            this.convertedMd5 = str;
        }

        public void setConvertedName(String str) {
            this.convertedName = str;
        }

        public void setId(String str) {
            this.id = str;
        }

        public void setPreviewUrl(String str) {
            this.previewUrl = str;
        }

        public void setToken(String str) {
            this.token = str;
        }

        @Override
        public String toString() {
            // This includes every Data field. The token value is printed as-is.
            return "Data{id='" + this.id + "', previewUrl='" + this.previewUrl + "', convertedKey='" + this.convertedKey + "', convertedMd5='" + this.convertedMd5 + "', convertedName='" + this.convertedName + "', convertedLength=" + this.convertedLength + ", token='" + this.token + "'}";
        }
    }
}
