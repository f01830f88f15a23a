/*
 * Describes one field of an index: its name, data type, nullability, default value, storage flags,
 * position limit, and the tokenizers and parsers that make it searchable. The Builder applies an
 * optional JSON string on top of the values from its setters, then validates the result before
 * constructing the immutable-fielded FieldConfig. toJsonString writes the same keys that
 * parseJsonConfig reads, storing tokenizers and parsers by name and resolving them back through
 * RemoteTokenizerFactory and Parser.fromValue. IdentificationBuilder pins the name to
 * "identification" and marks the field stored.
 */
package com.oplus.dmp.sdk.index.config;

import af.BaseListAdapter;
import util.StringUtils;

import android.text.TextUtils;

import com.oplus.dmp.sdk.analyzer.tokenizer.IRemoteTokenizer;
import com.oplus.dmp.sdk.analyzer.tokenizer.RemoteTokenizerFactory;
import com.oplus.dmp.sdk.common.exception.ParseException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.index.IndexProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字段需要关心的:
 * 名字
 * 类型
 * 值
 * 是否存储doc value
 * 是否存储普通value
 * 是否search
 */
public class FieldConfig {
    private final String mName;
    private final DataType mType;
    private final boolean mNullable;
    private final Object mDefaultValue;
    private final boolean mStored;
    private final boolean mStoreDocValue;
    /**
     * Builder.check requires 0 when there are no tokenizers, and a value of 0 or more otherwise.
     */
    private final int mMaxPositionCount;
    /**
     * A null or empty list means the field is not searchable (see isSearched); the list is kept as
     * given, not copied.
     */
    private List<IRemoteTokenizer> mTokenizers;
    private List<Parser> mParsers;

    /**
     * No validation happens here; the rules live in Builder.check, so code calling this
     * constructor directly must keep them itself.
     */
    public FieldConfig(String name, DataType type, boolean nullable, boolean stored, boolean storeDocValue,
            Object defaultValue, int maxPositionCount, List<IRemoteTokenizer> tokenizers, List<Parser> parsers) {
        this.mName = name;
        this.mType = type;
        this.mNullable = nullable;
        this.mDefaultValue = defaultValue;
        this.mStored = stored;
        this.mStoreDocValue = storeDocValue;
        this.mMaxPositionCount = maxPositionCount;
        this.mTokenizers = tokenizers;
        this.mParsers = parsers;
    }

    /**
     * 获取字段名
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取字段的数据类型
     */
    public DataType getType() {
        return mType;
    }

    /**
     * 获取对应字段的默认值
     */
    public Object getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * 获取分词器
     */
    public List<IRemoteTokenizer> getTokenizers() {
        return mTokenizers;
    }

    /**
     * 获取解析器
     */
    public List<Parser> getParsers() {
        return mParsers;
    }

    /**
     * 判断当前字段是否可以为null
     */
    public boolean isNullable() {
        return mNullable;
    }

    /**
     * 判断当前字段是否存储doc value。true:存储; false:不存储，默认false.
     */
    public boolean isStoreDocValue() {
        return mStoreDocValue;
    }

    /**
     * 判断当前字段是否存储。true:存储; false:不存储，默认false.
     */
    public boolean isStored() {
        return mStored;
    }

    /**
     * 判断当前字段是否可以被搜索
     */
    public boolean isSearched() {
        return !BaseListAdapter.isEmpty(mTokenizers);
    }

    /**
     * @return 最大的位置计数
     */
    public int getMaxPositionCount() {
        return mMaxPositionCount;
    }

    /**
     * @return 保存为json字符串
     */
    public String toJsonString() throws JSONException {
        // maxPositionCount is always written, but parseJsonConfig reads it back only when
        // "tokenizers" is present.
        JSONObject object = new JSONObject();
        object.put("name", mName);
        object.put("type", mType.getName());
        object.put("nullable", mNullable);
        // The default is written as text using the field type, so parseJsonConfig can turn it back
        // with StringUtils.parseValue and the same type.
        object.put("defaultValue", StringUtils.valueToString(mType, mDefaultValue));
        object.put("stored", mStored);
        object.put("storeDocValue", mStoreDocValue);
        object.put("maxPositionCount", mMaxPositionCount);

        // Only names are written; parsers are emitted inside the tokenizer branch, matching the
        // Builder rule that parsers need tokenizers.
        if (!BaseListAdapter.isEmpty(mTokenizers)) {
            JSONArray array = new JSONArray();
            for (IRemoteTokenizer tokenizer : mTokenizers) {
                array.put(tokenizer.getName());
            }
            object.put("tokenizers", array);
            if (!BaseListAdapter.isEmpty(mParsers)) {
                JSONArray array2 = new JSONArray();
                for (Parser parser : mParsers) {
                    array2.put(parser.getName());
                }
                object.put("parsers", array2);
            }
        }
        return object.toString();
    }

    @Override
    public String toString() {
        return "FieldConfig{" + "mName=" + mName + ", mType=" + mType + ", mNullable=" + mNullable
                + ", mDefaultValue[" + (mDefaultValue == null ? null : mDefaultValue.getClass()) + "]="
                + mDefaultValue + ", mStored=" + mStored + ", mStoreDocValue=" + mStoreDocValue
                + ", mMaxPositionCount=" + mMaxPositionCount + ", mTokenizers=" + mTokenizers + ", mParsers=" + mParsers
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FieldConfig config = (FieldConfig) o;
        // DataType is an enum (it is switched on by constant name), so == compares types; list
        // fields are compared through BaseListAdapter.listEquals.
        return mStored == config.mStored && mStoreDocValue == config.mStoreDocValue
                && mNullable == config.mNullable && Objects.equals(mDefaultValue, config.mDefaultValue)
                && Objects.equals(mName, config.mName) && mType == config.mType
                && mMaxPositionCount == config.mMaxPositionCount
                && BaseListAdapter.listEquals(mTokenizers, config.mTokenizers)
                && BaseListAdapter.listEquals(mParsers, config.mParsers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mName, mType, mNullable, mDefaultValue, mStored, mStoreDocValue, mMaxPositionCount,
                mTokenizers, mParsers);
    }

    /**
     * Flags start false, counts 0 and references null; the flag setters and the JSON flags can
     * only turn a flag on, never off. For example, setStored() followed by JSON with "stored":
     * false still builds a stored field.
     */
    public static class Builder {
        private String mName;
        private DataType mType;
        private boolean mNullable;
        private Object mDefaultValue;
        private boolean mStored;
        private boolean mStoreDocValue;
        private int mMaxPositionCount;
        private List<IRemoteTokenizer> mTokenizers;
        private List<Parser> mParsers;
        private String mJsonConfig;

        /**
         * 设置字段名
         */
        public Builder setName(String name) {
            this.mName = name;
            return this;
        }

        /**
         * 设置字段类型
         */
        public Builder setType(DataType type) {
            this.mType = type;
            return this;
        }

        /**
         * 设置字段可以为null
         */
        public Builder setNullable() {
            this.mNullable = true;
            return this;
        }

        /**
         * 设置字段的默认值
         */
        public Builder setDefaultValue(Object defaultValue) {
            this.mDefaultValue = defaultValue;
            return this;
        }

        /**
         * 设置字段需要存储
         */
        public Builder setStored() {
            this.mStored = true;
            return this;
        }

        /**
         * 设置字段存储DocValue
         */
        public Builder setStoreDocValue() {
            this.mStoreDocValue = true;
            return this;
        }

        /**
         * 设置字段支持搜索的分词器和解析器
         */
        public Builder setSearched(List<IRemoteTokenizer> tokenizers, List<Parser> parsers) {
            // Replaces both lists together, so a later call with null parsers clears any parsers
            // set before.
            this.mTokenizers = tokenizers;
            this.mParsers = parsers;
            return this;
        }

        /**
         * 设置字段支持搜索的分词器, 对应的parsers为null
         */
        public Builder setSearched(List<IRemoteTokenizer> tokenizers) {
            return setSearched(tokenizers, null);
        }

        /**
         * 设置字段的位置最大个数
         */
        public Builder setMaxPositionCount(int maxPositionCount) {
            this.mMaxPositionCount = maxPositionCount;
            return this;
        }

        public Builder setJsonConfig(String jsonConfig) {
            this.mJsonConfig = jsonConfig;
            return this;
        }

        /**
         * JSON is applied after the setters, so any key present in it overrides the setter value,
         * and check() then validates the merged state.
         */
        public FieldConfig build() throws ConfigException {
            parseJsonConfig();
            check();
            return new FieldConfig(mName, mType, mNullable, mStored, mStoreDocValue, mDefaultValue, mMaxPositionCount,
                    mTokenizers, mParsers);
        }

        private void parseJsonConfig() throws ConfigException {
            if (mJsonConfig == null || mJsonConfig.length() == 0) {
                return;
            }
            try {
                JSONObject object = new JSONObject(mJsonConfig);
                if (object.has("name")) {
                    // Calls the overridable setName, so in IdentificationBuilder a JSON name is
                    // only logged and ignored.
                    this.setName(object.getString("name"));
                }
                // Starts from the type given to setType(), so parseValue below receives the known
                // type even when "type" is absent.
                DataType type = mType;
                if (object.has("type")) {
                    type = DataType.fromValue(object.getString("type"));
                    this.setType(type);
                }
                // optBoolean with a false fallback means an absent or false key leaves a flag
                // already set by a setter unchanged.
                if (object.optBoolean("nullable", false)) {
                    this.setNullable();
                }
                // Runs only when the key is present, so a value given to setDefaultValue is kept
                // otherwise.
                if (object.has("defaultValue")) {
                    // Parsed with the type resolved just above, so a "defaultValue" of "5" becomes
                    // the value StringUtils.parseValue gives for that type.
                    this.setDefaultValue(StringUtils.parseValue(type, object.optString("defaultValue", null)));
                }

                // Stored
                if (object.optBoolean("stored", false)) {
                    this.setStored();
                }

                if (object.optBoolean("storeDocValue", false)) {
                    this.setStoreDocValue();
                }

                // Tokenize
                if (object.has("tokenizers")) {
                    JSONArray array1 = object.getJSONArray("tokenizers");
                    List<IRemoteTokenizer> tokenizerList = new ArrayList<>();
                    for (int i = 0; i < array1.length(); i++) {
                        IRemoteTokenizer tokenizer = RemoteTokenizerFactory.create(array1.getString(i));
                        tokenizerList.add(tokenizer);
                    }
                    List<Parser> parsers = new ArrayList<>();
                    if (object.has("parsers")) {
                        JSONArray array2 = object.getJSONArray("parsers");
                        for (int i = 0; i < array2.length(); i++) {
                            parsers.add(Parser.fromValue(array2.getString(i)));
                        }
                    }
                    this.setSearched(tokenizerList, parsers);
                    // Read only inside this branch: a JSON "maxPositionCount" without "tokenizers"
                    // is ignored, and with tokenizers but no such key the count resets to 0,
                    // overriding setMaxPositionCount.
                    this.setMaxPositionCount(object.optInt("maxPositionCount", 0));
                }
            } catch (JSONException | ParseException e) {
                // Only JSON and parse failures are wrapped here; a ConfigException or runtime
                // exception from the calls above passes through unchanged.
                throw new ConfigException(e);
            }
        }

        private void check() throws ConfigException {
            if (TextUtils.isEmpty(mName) || mType == null) {
                throw new ConfigException("field name or data type is empty");
            }

            // The check ignores case, so names such as "DMP_id" or "DmpScore" are rejected as well
            // as "dmp...".
            if (mName.toLowerCase().startsWith("dmp")) {
                throw new ConfigException("field name [" + mName + "] should not be start with:dmp");
            }

            if (IndexProtocol.CONFIG_RESERVED_FIELDS.contains(mName)) {
                throw new ConfigException("field name [" + mName + "] should not be reserved names:"
                        + IndexProtocol.CONFIG_RESERVED_FIELDS);
            }

            // Passing true makes a null default pass whatever mNullable is; when this fails,
            // mDefaultValue is non-null, so the message's getClass() call is reached only with a
            // value.
            if (!checkDataType(mDefaultValue, true)) {
                throw new ConfigException("default doc value type:" + mDefaultValue.getClass() + ", required:"
                        + mType.getName());
            }

            // A field must be stored, keep a doc value, or be searchable; with all three off it
            // would hold nothing usable.
            if (!mStored && !mStoreDocValue && BaseListAdapter.isEmpty(mTokenizers)) {
                throw new ConfigException("stored, storeDocValue and tokenizers are false/empty");
            }

            // Examples: no tokenizers with a count of 5 is rejected; tokenizers with -1 is
            // rejected; 0 is accepted in both cases.
            if (BaseListAdapter.isEmpty(mTokenizers)) {
                if (mMaxPositionCount > 0) {
                    throw new ConfigException("MaxPositionCount is valid only if tokenizers is not empty");
                }
            } else if (mMaxPositionCount < 0) {
                throw new ConfigException("MaxPositionCount should be >= 0, current:" + mMaxPositionCount);
            }
            if (BaseListAdapter.isEmpty(mTokenizers) && !BaseListAdapter.isEmpty(mParsers)) {
                throw new ConfigException("parsers is valid only if tokenizers is not empty");
            }
            // Tokenized fields must be text: a searchable field of type INT is rejected here even
            // when its other settings are valid.
            if (!BaseListAdapter.isEmpty(mTokenizers) && !(DataType.DATA_TYPE_STRING.equals(mType)
                    || DataType.DATA_TYPE_ENUM_STRING.equals(mType))) {
                throw new ConfigException("data type should be string or enum_string if tokenizers is not empty");
            }
        }

        /**
         * Matches the exact boxed class for the type, with no widening: for an INT field 5L (Long)
         * fails while 5 (Integer) passes. A non-null value for any type not listed returns false.
         */
        private boolean checkDataType(Object defaultValue, boolean isNullable) {
            if (defaultValue == null) {
                return isNullable;
            }
            switch (mType) {
                case DATA_TYPE_BOOL:
                    return defaultValue instanceof Boolean;
                case DATA_TYPE_BYTE:
                    return defaultValue instanceof Byte;
                case DATA_TYPE_SHORT:
                    return defaultValue instanceof Short;
                case DATA_TYPE_INT:
                    return defaultValue instanceof Integer;
                case DATA_TYPE_LONG:
                    return defaultValue instanceof Long;
                case DATA_TYPE_FLOAT:
                    return defaultValue instanceof Float;
                case DATA_TYPE_DOUBLE:
                    return defaultValue instanceof Double;
                case DATA_TYPE_BYTES:
                    return defaultValue instanceof byte[];
                case DATA_TYPE_STRING:
                case DATA_TYPE_ENUM_STRING:
                    return defaultValue instanceof String;
                default:
                    return false;
            }
        }
    }

    /**
     * The constructor sets the name through the parent and turns on stored; the override then
     * makes the name fixed for this builder.
     */
    public static class IdentificationBuilder extends Builder {
        private static final String TAG = "IdentificationBuilder";

        public IdentificationBuilder() {
            // super.setName bypasses the override below, which is the only way the name gets set
            // in this builder.
            super.setName("identification");
            super.setStored();
        }

        @Override
        public Builder setName(String name) {
            // Any later call, including from parseJsonConfig, leaves the name unchanged; a
            // different name is only logged, not rejected.
            if (!"identification".equals(name)) {
                Logger.e(TAG, "invalid identification name:" + name);
            }
            return this;
        }
    }
}
