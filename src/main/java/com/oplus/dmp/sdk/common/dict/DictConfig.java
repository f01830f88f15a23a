/*
 * Describes one dictionary file: its name, file name and folder, storage type, element type,
 * digest, where the file is located and whether it is cached. Instances are filled through the
 * constructors, the Builder (which demands a name and supplies defaults), the static assign
 * helpers or the setters. getFullFilePath joins folder and file name into one path, and toString
 * renders the object as JSON with Gson. equals and hashCode use the same six fields and leave out
 * the cache flag and location type.
 */
package com.oplus.dmp.sdk.common.dict;

import util.StringUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;

import java.io.File;
import java.util.Objects;

/**
 * define the structure of dict
 */
@Keep
public class DictConfig {
    @SerializedName("DictName")
    private String mDictName;
    @SerializedName("DictFileName")
    private String mDictFileName;
    @SerializedName("DictFileFolderPath")
    private String mDictFileFolderPath;
    @SerializedName("DictType")
    private DictType mDictType;
    /**
     * Starts as true for objects made by any constructor; the Builder also defaults it to true,
     * and only assignCache changes it afterwards.
     */
    @Expose(serialize = false, deserialize = false)
    private boolean mIsCache = true; // default cache
    /**
     * Stays STRING with the no-argument and four-argument constructors; only the five-argument
     * constructor, setElemType, assignElemType or the Builder replace it.
     */
    @SerializedName("ElemType")
    private ElemType mElemType = ElemType.STRING;
    @SerializedName("Md5")
    private String mDigest;
    /**
     * Has no instance setter, so only assignFileLocationType or the Builder change it.
     */
    @Expose(serialize = false, deserialize = false)
    private FileLocationType mFileLocationType = FileLocationType.SYSTEM_FILE;

    public DictConfig() {
    }

    /**
     * Leaves the folder unset, so it must be supplied through a setter or assignDictFileFolderPath
     * before the file can be located.
     */
    public DictConfig(String dictName, String fileName, DictType type, String digest) {
        mDictName = dictName;
        mDictFileName = fileName;
        mDictType = type;
        mDigest = digest;
    }

    /**
     * @param dictName    词典名
     * @param dictFile    词典文件
     * @param dictType    词典类型
     * @param elemType    词典解析的类型
     * @param hashcodeMd5 词典的md5值
     */
    public DictConfig(String dictName, String dictFile, DictType dictType, ElemType elemType, String hashcodeMd5) {
        mDictFileName = dictFile;
        mDictType = dictType;
        mElemType = elemType;
        mDigest = hashcodeMd5;
        mDictName = dictName;
    }

    /**
     * These static helpers write straight into the given config and are what Builder.build uses;
     * they do no validation, and a null config fails with NullPointerException.
     */
    public static void assignDictFileFolderPath(DictConfig dictConfig, String dictFileFolderPath) {
        dictConfig.mDictFileFolderPath = dictFileFolderPath;
    }

    public static void assignDictFileName(DictConfig dictConfig, String dictFileName) {
        dictConfig.mDictFileName = dictFileName;
    }

    public static void assignDictName(DictConfig dictConfig, String dictName) {
        dictConfig.mDictName = dictName;
    }

    public static void assignDictType(DictConfig dictConfig, DictType dictType) {
        dictConfig.mDictType = dictType;
    }

    public static void assignDigest(DictConfig dictConfig, String digest) {
        dictConfig.mDigest = digest;
    }

    public static void assignElemType(DictConfig dictConfig, ElemType elemType) {
        dictConfig.mElemType = elemType;
    }

    public static void assignFileLocationType(DictConfig dictConfig, FileLocationType fileLocationType) {
        dictConfig.mFileLocationType = fileLocationType;
    }

    public static void assignCache(DictConfig dictConfig, boolean isCache) {
        dictConfig.mIsCache = isCache;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DictConfig that = (DictConfig) o;
        // The cache flag and location type are not compared, so two configs differing only there
        // are equal and share a hash code.
        return Objects.equals(mDictName, that.mDictName) &&
                Objects.equals(mDictFileName, that.mDictFileName) &&
                Objects.equals(mDictFileFolderPath, that.mDictFileFolderPath) &&
                mDictType == that.mDictType &&
                mElemType == that.mElemType &&
                Objects.equals(mDigest, that.mDigest);
    }

    public String getDictFileFolderPath() {
        return mDictFileFolderPath;
    }

    public String getDictFileName() {
        return mDictFileName;
    }

    public String getDictName() {
        return mDictName;
    }

    public DictType getDictType() {
        return mDictType;
    }

    public String getDigest() {
        return mDigest;
    }

    public ElemType getElemType() {
        return mElemType;
    }

    public FileLocationType getFileLocationType() {
        return mFileLocationType;
    }

    /**
     * Normalizes empty parts to "" and stores them back into the fields, so this getter mutates
     * the object; then joins folder and name with exactly one separator, e.g. folder "/data/dict/"
     * or "/data/dict" with name "a.txt" both give "/data/dict/a.txt".
     */
    public String getFullFilePath() {
        if (StringUtils.isEmpty(mDictFileFolderPath)) {
            mDictFileFolderPath = "";
        }

        if (StringUtils.isEmpty(mDictFileName)) {
            mDictFileName = "";
        }

        // Only both parts empty is rejected, with code 8; an empty folder alone yields a root path
        // such as "/a.txt", and an empty name alone yields the folder plus a trailing separator.
        if (StringUtils.isEmpty(mDictFileFolderPath) && StringUtils.isEmpty(mDictFileName)) {
            throw new IllegalArgumentException(
                    "file path is empty", 8);
        }

        // Either a slash or the platform separator counts as already trailing, which avoids a
        // doubled separator.
        if (mDictFileFolderPath.endsWith("/") || mDictFileFolderPath.endsWith(File.separator)) {
            return mDictFileFolderPath + mDictFileName;
        } else {
            return mDictFileFolderPath + File.separator + mDictFileName;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDictName, mDictFileName, mDictFileFolderPath, mDictType, mElemType, mDigest);
    }

    public boolean isCache() {
        return mIsCache;
    }

    public void setDictFileFolderPath(String dictFileFolderPath) {
        mDictFileFolderPath = dictFileFolderPath;
    }

    public void setDictFileName(String dictFileName) {
        mDictFileName = dictFileName;
    }

    public void setDictName(String dictName) {
        mDictName = dictName;
    }


    public void setDictType(DictType dictType) {
        mDictType = dictType;
    }

    public void setDigest(String digest) {
        mDigest = digest;
    }

    public void setElemType(ElemType elemType) {
        mElemType = elemType;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public enum FileLocationType {
        ASSETS,
        SYSTEM_FILE
    }

    public enum ElemType {
        @SerializedName("string")
        STRING
    }

    public enum DictType {
        @SerializedName("PlaintextKv")
        PLAINTEXT_KV,
        @SerializedName("PlaintextHashSet")
        PLAINTEXT_HASH_SET
    }

    /**
     * Defaults to a hash-set dictionary of strings, stored as a system file and cached, and leaves
     * name, file name, folder and MD5 null until set; each setter returns the builder for
     * chaining.
     */
    public static class Builder {
        private String mDictName;
        private String mDictFileName;
        private String mDictFileFolderPath;
        private DictType mDictType;
        private ElemType mElemType;
        private String mMd5;
        private FileLocationType mFileLocationType;
        private boolean mIsCache;

        public Builder() {
            mDictType = DictType.PLAINTEXT_HASH_SET;
            mElemType = ElemType.STRING;
            mFileLocationType = FileLocationType.SYSTEM_FILE;
            mIsCache = true;
        }

        /**
         * Each call makes a fresh config, so the builder can be reused; only the name is checked
         * (code 7), so a missing file name or folder surfaces later, for example in
         * getFullFilePath.
         */
        public DictConfig build() {
            if (StringUtils.isEmpty(mDictName)) {
                throw new IllegalArgumentException(
                        "mDictName is null", 7);
            }
            DictConfig dictConfig = new DictConfig();
            assignDictName(dictConfig, mDictName);
            assignDictFileName(dictConfig, mDictFileName);
            assignDictFileFolderPath(dictConfig, mDictFileFolderPath);
            assignDictType(dictConfig, mDictType);
            assignElemType(dictConfig, mElemType);
            assignDigest(dictConfig, mMd5);
            assignFileLocationType(dictConfig, mFileLocationType);
            assignCache(dictConfig, mIsCache);
            return dictConfig;
        }

        public Builder setCache(boolean isCache) {
            mIsCache = isCache;
            return this;
        }

        public Builder setDictFileFolderPath(String dictFileFolderPath) {
            mDictFileFolderPath = dictFileFolderPath;
            return this;
        }

        public Builder setDictFileName(String dictFileName) {
            mDictFileName = dictFileName;
            return this;
        }

        public Builder setDictName(String dictName) {
            mDictName = dictName;
            return this;
        }

        public Builder setDictType(DictType dictType) {
            mDictType = dictType;
            return this;
        }

        public Builder setElemType(ElemType elemType) {
            mElemType = elemType;
            return this;
        }

        public Builder setFileLocationType(FileLocationType fileLocationType) {
            mFileLocationType = fileLocationType;
            return this;
        }

        public Builder setMd5(String md5) {
            mMd5 = md5;
            return this;
        }
    }

}
