/*
 * Manages one shared cache file for a list of dictionaries. The file is valid only while the list
 * has the same size and every dictionary still has the MD5 recorded at the last successful write.
 * saveParam stores each dictionary's digest under its name-digest key and then the list size;
 * isAvailableCache reads those values back and compares them with freshly computed digests. Disk
 * caching is used only when every config asks for it.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.cache.control;

import utils.PreferenceUtils;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.ICacheObjectHelper;
import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.SerializableCacheHelper;
import com.oplus.dmp.sdk.common.dict.DictConfig;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.common.log.Logger;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class MoreFileCacheControl<T> extends AbstractCacheControl<T> {

    private static final String TAG = MoreFileCacheControl.class.getSimpleName();
    private List<DictConfig> mDictConfigs;

    /**
     * Cache file name non time ner dict cache
     */
    private static final String NON_TIME_NER_DICT_CACHE_FILE_NAME = "non_time_ner_dict.cache";

    /**
     * Current non time ner dict number key
     */
    private static final String CURRENT_NON_TIME_NER_DICT_NUMBER_KEY = "current_non_time_ner_dict_number_key";


    public MoreFileCacheControl(Context context, List<DictConfig> dictConfigs) {
        this(context, new SerializableCacheHelper(), dictConfigs);
    }

    /**
     * When cached, the cache file is placed in the external storage cache directory  :${sdcard}/Android/data/${packageName}/cache.
     * @param factory           Cache file factory
     * @param dictConfigs The dictionary configuration should be consistent with the configuration of the cached file
     */
    public MoreFileCacheControl(Context context, ICacheObjectHelper<T> factory,
                                List<DictConfig> dictConfigs) {
        super(context, factory);
        // Only null is rejected. An empty list is accepted, but saveParam then stores a count of
        // 0, which isAvailableCache treats as no cache, so the file is never reused.
        if (null == dictConfigs) {
            throw new IllegalArgumentException("when create MoreFileCacheControl,dictConfigs is Empty",
                    12);
        }
        this.mDictConfigs = dictConfigs;
    }


    /**
     * Get the path of the cache file
     */
    @Override
    public String getCachePath(Context applicationContext) {
        // All configs share this one file name, unlike OneFileCacheControl, which names its file
        // by the dictionary-name digest.
        String cachePath =
                getCacheDirPath() + File.separator + NON_TIME_NER_DICT_CACHE_FILE_NAME;


        Logger.d(TAG, "cachePath \uff1a" + cachePath);
        return cachePath;
    }


    @Override
    public boolean isAvailableCache(Context context) {


        int oldDictNumber = PreferenceUtils.getInt(context, CURRENT_NON_TIME_NER_DICT_NUMBER_KEY, 0);
        int newDictNumber = mDictConfigs.size();
        // 0 is the default when nothing has been saved, so a first run reports no cache. For
        // example, 3 configs saved earlier and 4 configs now gives false.
        if (oldDictNumber == 0) {
            Logger.d(TAG, "oldDictNumber:" + oldDictNumber);
            return false;
        }
        if (oldDictNumber != newDictNumber) {
            Logger.d(TAG, "oldDictNumber not equal newDictNumber,oldDictNumber:"
                    + oldDictNumber + ",newDictNumber:" + newDictNumber);
            return false;
        }


        for (DictConfig dictConfig : mDictConfigs) {
            String cacheFileMd5 =
                    PreferenceUtils.getString(context, getConfigNameDigest(dictConfig) + DICT_DIGEST_KEY, "");

            if (TextUtils.isEmpty(cacheFileMd5)) {
                Logger.d(TAG, "old Dict  md5 is empty");
                return false;
            }
            // Fills in the digest only if the config lacks one; an unreadable file leaves it
            // unset, and the comparison then fails.
            checkFileDigest(dictConfig);
            String newDigest = dictConfig.getDigest();
            if (!Objects.equals(newDigest, cacheFileMd5)) {

                // A single changed dictionary invalidates the whole shared file, so the file is
                // deleted and the loop stops at the first mismatch.
                String cachePath = getCachePath(context);
                if (!TextUtils.isEmpty(cachePath)) {
                    File cacheFile = new File(cachePath);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                }
                Logger.d(TAG, "file \uff1a" + dictConfig.getFullFilePath()
                        + ",old digest not equal new digest,"
                        + " old: " + cacheFileMd5
                        + ", new: " + newDigest);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isNeedCache() {

        // allMatch is true for an empty list, so an empty list counts as wanting the cache.
        boolean isNeedCache = mDictConfigs.stream().allMatch(DictConfig::isCache);
        Logger.d(TAG, "isNeedCache:" + isNeedCache);
        return isNeedCache;
    }


    @Override
    public void saveParam() {

        Logger.d(TAG, "entry saveParam");
        for (DictConfig dictConfig : mDictConfigs) {

            checkFileDigest(dictConfig);
            String cacheFileMd5Key = getConfigNameDigest(dictConfig) + DICT_DIGEST_KEY;
            String fileMd5 = dictConfig.getDigest();
            PreferenceUtils.putString(mContext, cacheFileMd5Key, fileMd5);

        }
        // The count is written after all the digests, and isAvailableCache checks it before any of
        // them.
        PreferenceUtils.putInt(mContext, CURRENT_NON_TIME_NER_DICT_NUMBER_KEY, mDictConfigs.size());
    }
}
