/*
 * Holds index-wide settings: version, storage and document limits, the largest position count, and
 * the list of field configs. The Builder collects fields from addField and from an optional JSON
 * string, whose "fields" entries are each built through FieldConfig.Builder. Its check step clamps
 * the limits against device storage and fixed bounds, raises the position count to the largest
 * field value and validates the field set. It also appends the identification and checksum fields
 * when they are absent, then hands a copy of the field list to the config. toJsonString nests each
 * field as a JSON string, the form parseJsonConfig reads back.
 */
package com.oplus.dmp.sdk.index.config;

import af.BaseListAdapter;

import android.text.TextUtils;

import com.oplus.dmp.sdk.common.log.Logger;

import app.dmp.DataPartitionInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexConfig implements IIndexConfig {
    private final int mVersion;
    private final long mMaxStorageSize;
    private final int mMaxDocumentCount;
    private final int mMaxPositionCount;
    private final List<FieldConfig> mFields;

    private IndexConfig(int version, long maxStorageSize, int maxDocumentCount, int maxPositionCount,
            List<FieldConfig> fields) {
        this.mVersion = version;
        this.mMaxStorageSize = maxStorageSize;
        this.mMaxDocumentCount = maxDocumentCount;
        this.mMaxPositionCount = maxPositionCount;
        this.mFields = fields;
    }

    /**
     * @return mMaxPositionCount
     */
    public int getMaxPositionCount() {
        return mMaxPositionCount;
    }

    /**
     * @return mVersion
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * @return mMaxDocumentCount
     */
    public int getMaxDocumentCount() {
        return mMaxDocumentCount;
    }

    /**
     * @return mMaxStorageSize
     */
    public long getMaxStorageSize() {
        return mMaxStorageSize;
    }

    /**
     * 获取索引配置中用户的字段列表
     */
    public List<FieldConfig> getFieldConfigs() {
        return mFields;
    }

    /**
     * 根据字段名获取索引字段
     */
    public FieldConfig getFieldConfig(String name) {
        // Linear scan returning the first field whose name matches, or null; names are unique once
        // built through Builder, which rejects duplicates and appends identification and checksum
        // only when missing.
        for (FieldConfig config : mFields) {
            if (config.getName().equals(name)) {
                return config;
            }
        }
        return null;
    }

    /**
     * 根据字段名获取索引字段的数据类型
     */
    public DataType getFieldDataType(String key) {
        // Returns null for a null or empty key as well as for an unknown name, so callers must
        // handle null.
        if (!TextUtils.isEmpty(key)) {
            FieldConfig config = getFieldConfig(key);
            if (config != null) {
                return config.getType();
            }
        }
        return null;
    }

    /**
     * @return json string of current object
     */
    public String toJsonString() throws JSONException {
        JSONObject array = new JSONObject();
        array.put("version", mVersion);
        array.put("maxStorageSize", mMaxStorageSize);
        array.put("maxDocumentCount", mMaxDocumentCount);
        array.put("maxPositionCount", mMaxPositionCount);
        // Written as a fixed 1; parseJsonConfig does not read it back.
        array.put("structureVersion", 1);
        JSONArray fields = new JSONArray();
        for (FieldConfig config : mFields) {
            // Each field is stored as its own JSON text, not as a nested object, which is why
            // parseJsonConfig reads entries with getString.
            fields.put(config.toJsonString());
        }
        array.put("fields", fields);
        return array.toString();
    }

    @Override
    public String toString() {
        return "IndexConfig{" + "mVersion=" + mVersion + ", mMaxStorageSize=" + mMaxStorageSize
                + ", mMaxDocumentCount=" + mMaxDocumentCount + ", mMaxPositionCount=" + mMaxPositionCount + ", mFields="
                + mFields + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IndexConfig config = (IndexConfig) o;
        // Objects.equals on the lists compares fields in order through FieldConfig.equals, so the
        // same fields in another order are not equal.
        return mVersion == config.mVersion && mMaxStorageSize == config.mMaxStorageSize
                && mMaxDocumentCount == config.mMaxDocumentCount && mMaxPositionCount == config.mMaxPositionCount
                && Objects.equals(mFields, config.mFields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mVersion, mMaxStorageSize, mMaxDocumentCount, mMaxPositionCount, mFields);
    }

    public static class Builder {
        private static final String TAG = "IndexConfig.Builder";
        /**
         * The one accepted shape of the checksum field: long type, not nullable, stored, no doc
         * value, default 0L, no tokenizers or parsers.
         */
        private static final FieldConfig CHECKSUM_FIELD = new FieldConfig("checksum",
                DataType.DATA_TYPE_LONG, false, true, false, 0L, 0, null, null);

        /**
         * Copied into each built IndexConfig, so later changes here do not reach configs already
         * built.
         */
        public final List<FieldConfig> mFieldConfigs = new ArrayList<>();
        private int mVersion;
        /**
         * 0 makes checkStorage replace it with its default share of the disk.
         */
        private long mMaxStorageSize = 0;
        /**
         * Same value that checkDocumentCount uses when the count is 0 or less.
         */
        private int mMaxDocumentCount = 200000;
        private int mMaxPositionCount = 0;
        private String mJsonConfig;

        public Builder() {
        }

        /**
         * 设置当前索引的配置的版本
         */
        public Builder setVersion(int version) {
            this.mVersion = version;
            return this;
        }

        /**
         * 设置索引的最大存储空间
         */
        public Builder setMaxStorageSize(long maxStorageSize) {
            this.mMaxStorageSize = maxStorageSize;
            return this;
        }

        /**
         * 设置文档的最大个数, 默认200000
         */
        public Builder setMaxDocumentCount(int maxDocumentCount) {
            this.mMaxDocumentCount = maxDocumentCount;
            return this;
        }

        /**
         * Private, so only JSON sets it directly; checkPositionCount later raises it to the
         * largest field value.
         */
        private void setMaxPositionCount(int maxPositionCount) {
            this.mMaxPositionCount = maxPositionCount;
        }

        /**
         * 添加用户字段的配置
         */
        public Builder addField(FieldConfig field) {
            this.mFieldConfigs.add(field);
            return this;
        }

        public Builder setJsonConfig(String jsonConfig) {
            this.mJsonConfig = jsonConfig;
            return this;
        }

        /**
         * JSON is applied once, after the setters. check() then clamps the limits and may append fields.
         */
        public IndexConfig build() throws ConfigException {
            parseJsonConfig();
            // Clearing the JSON lets the builder be reused: a second build would otherwise add the
            // JSON fields again and fail the duplicate check. Fields appended by check() stay in
            // mFieldConfigs, so a second build finds them present and does not add them twice.
            mJsonConfig = null;

            check();
            return new IndexConfig(mVersion, mMaxStorageSize, mMaxDocumentCount, mMaxPositionCount,
                    new ArrayList<>(mFieldConfigs));
        }

        private void parseJsonConfig() throws ConfigException {
            if (TextUtils.isEmpty(mJsonConfig)) {
                return;
            }
            try {
                JSONObject array = new JSONObject(mJsonConfig);
                if (array.has("version")) {
                    this.setVersion(array.getInt("version"));
                }

                if (array.has("maxStorageSize")) {
                    this.setMaxStorageSize(array.getLong("maxStorageSize"));
                }
                if (array.has("maxDocumentCount")) {
                    this.setMaxDocumentCount(array.getInt("maxDocumentCount"));
                }
                if (array.has("maxPositionCount")) {
                    this.setMaxPositionCount(array.getInt("maxPositionCount"));
                }
                if (array.has("fields")) {
                    JSONArray fields = array.getJSONArray("fields");
                    for (int i = 0; i < fields.length(); i++) {
                        // A field that fails FieldConfig validation throws ConfigException
                        // directly, since only JSONException is caught below.
                        FieldConfig field =
                                new FieldConfig.Builder().setJsonConfig(fields.getString(i)).build();
                        // JSON fields are appended after any added with addField, so a name used
                        // by both is reported as a duplicate.
                        this.addField(field);
                    }
                }
            } catch (JSONException e) {
                throw new ConfigException(e);
            }
        }

        /**
         * Order matters: duplicates and search fields are checked on user fields only, then
         * identification and checksum may be appended, and the count limit runs last so appended
         * fields count toward 100.
         */
        private void check() throws ConfigException {
            checkStorage();
            checkDocumentCount();
            checkPositionCount();
            checkDuplicatedFields();
            checkSearchFields();
            checkIdentification();
            checkChecksum();
            checkFieldCount();
        }

        private void checkStorage() {
            // 磁盘容量的1/100
            float totalSize = DataPartitionInfo.getTotalDataBytes();
            // The byte count passes through a float, so the result is approximate. For
            // 100,000,000,000 total bytes the cap is about 1,000,000,000 and the default (0.1%)
            // about 100,000,000.
            long max = (long) (totalSize * 0.01f);
            if (mMaxStorageSize > max) {
                Logger.w(TAG,
                        "MaxStorageSize [" + mMaxStorageSize + "] is larger than " + max + ", reset to max:" + max);
                mMaxStorageSize = max;
            } else if (mMaxStorageSize <= 0) {
                long m = (long) (totalSize * 0.001f);
                Logger.w(TAG, "MaxStorageSize [" + mMaxStorageSize + "] is invalid, reset to default:" + m);
                mMaxStorageSize = m;
            }
        }

        private void checkDocumentCount() {
            // 不能超过100w
            int max = 1000000;
            // Examples: 1,500,000 becomes 1,000,000; 0 or -1 becomes 200,000; 500,000 is kept.
            if (mMaxDocumentCount > max) {
                Logger.w(TAG, "MaxDocumentCount [" + mMaxDocumentCount + "] is larger than " + max + ", reset to max:"
                        + max);
                mMaxDocumentCount = max;
            } else if (mMaxDocumentCount <= 0) {
                int m = 200000;
                Logger.w(TAG, "MaxDocumentCount [" + mMaxDocumentCount + "] is invalid, reset to default:" + m);
                mMaxDocumentCount = m;
            }
        }

        private void checkDuplicatedFields() throws ConfigException {
            // Names are compared exactly, so "Title" and "title" count as different fields.
            Set<String> fieldSet = new HashSet<>(mFieldConfigs.size());
            for (FieldConfig config : mFieldConfigs) {
                String name = config.getName();
                if (fieldSet.contains(name)) {
                    throw new ConfigException("Duplicated field:" + name);
                } else {
                    fieldSet.add(name);
                }
            }
        }

        private void checkSearchFields() throws ConfigException {
            boolean hasSearch = false;
            // Stops at the first field with a non-empty tokenizer list; the fields appended later
            // never have tokenizers, so the user must supply one.
            for (int i = 0; i < mFieldConfigs.size() && !hasSearch; i++) {
                hasSearch = !BaseListAdapter.isEmpty(mFieldConfigs.get(i).getTokenizers());
            }
            if (!hasSearch) {
                throw new ConfigException("No search field");
            }
        }

        private void checkPositionCount() {
            for (FieldConfig fieldConfig : mFieldConfigs) {
                // Only raises the value: with an index value of 0 and fields at 10 and 50 the
                // result is 50, while an index value of 100 from JSON stays 100.
                if (fieldConfig.getMaxPositionCount() > mMaxPositionCount) {
                    mMaxPositionCount = fieldConfig.getMaxPositionCount();
                }
            }
        }

        private void checkIdentification() throws ConfigException {
            DataType dataType = null;
            for (FieldConfig fieldConfig : mFieldConfigs) {
                if ("identification".equals(fieldConfig.getName())) {
                    dataType = fieldConfig.getType();
                    break;
                }
            }
            // Without a user field, a stored, non-nullable string field with no default is
            // appended, which then passes the type switch below.
            if (dataType == null) {
                dataType = DataType.DATA_TYPE_STRING;
                FieldConfig identifyField = new FieldConfig("identification", dataType, false, true,
                        false, null, 0, null, null);
                mFieldConfigs.add(identifyField);
            }
            switch (dataType) {
                case DATA_TYPE_LONG:
                case DATA_TYPE_STRING:
                case DATA_TYPE_INT:
                    break;
                default:
                    throw new ConfigException(
                            "Error Identification type:" + dataType + ", only support:int long String");
            }
        }

        private void checkChecksum() throws ConfigException {
            boolean findCheckSum = false;
            for (FieldConfig fieldConfig : mFieldConfigs) {
                if ("checksum".equals(fieldConfig.getName())) {
                    // The user's checksum must match CHECKSUM_FIELD in every property checked by
                    // FieldConfig.equals; for example, one marked nullable or with a default of 1L
                    // is rejected.
                    if (!CHECKSUM_FIELD.equals(fieldConfig)) {
                        throw new ConfigException("Error Checksum field:" + fieldConfig);
                    }
                    findCheckSum = true;
                    break;
                }
            }
            if (!findCheckSum) {
                mFieldConfigs.add(CHECKSUM_FIELD);
            }
        }

        private void checkFieldCount() throws ConfigException {
            // Example: 99 user fields plus the appended identification and checksum make 101,
            // which is rejected.
            if (mFieldConfigs.size() > 100) {
                throw new ConfigException(
                        "field count [" + mFieldConfigs.size() + "] is larger than max [100]");
            }
        }
    }
}
