/*
 * Caches the object built from a single dictionary in a file named after the digest of the
 * dictionary name. The file is reused only while the dictionary's current MD5 equals the value
 * that saveParam stored in preferences. isNeedCache follows the config's own cache flag.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.cache.control;

import utils.PreferenceUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.ICacheObjectHelper;
import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.SerializableCacheHelper;
import com.oplus.dmp.sdk.common.dict.DictConfig;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.common.log.Logger;

import java.io.File;
import java.util.Objects;

/**
 * Cache a dictionary file
 *
 */
public class OneFileCacheControl<T> extends AbstractCacheControl<T> {


    private static final String TAG = OneFileCacheControl.class.getSimpleName();

    /**
     * Cache profile configuration
     */
    public DictConfig mDictConfig;

    /**
     * Uses SerializableCacheHelper as the cache operation
     *
     * @param dictConfig the dictionary configuration should be consistent with the configuration of the cached file
     */
    public OneFileCacheControl(Context context, DictConfig dictConfig) {
        // Uses SerializableCacheHelper to read and write the cache file.
        this(context, new SerializableCacheHelper(), dictConfig);
    }

    /**
     * The cache file is placed in the external storage cache directory  :${sdcard}/Android/data/${packageName}/cache.
     * @param factory           Cache file factory
     * @param dictConfig The dictionary configuration should be consistent with the configuration of the cached file
     */
    public OneFileCacheControl(Context context, ICacheObjectHelper<T> factory, DictConfig dictConfig) {
        super(context, factory);
        if (null == dictConfig) {
            throw new IllegalArgumentException("when create OneFileCacheControl,dictConfig is Empty",
                    11);
        }
        mDictConfig = dictConfig;
    }


    @Override
    public String getCachePath(Context applicationContext) {
        // Passing null makes the base method use the name digest, giving
        // <externalCacheDir>/<nameDigest>_cache.cache.
        return getCachePath(applicationContext, null, mDictConfig);
    }

    @Override
    public boolean isAvailableCache(Context applicationContext) {
        Log.d(TAG, "entry isAvailableCache");
        String cacheFileMd5Key = getConfigNameDigest(mDictConfig) + DICT_DIGEST_KEY;
        String cacheFileMd5 = PreferenceUtils.getString(applicationContext, cacheFileMd5Key, "");
        // No stored digest means no successful write has been recorded, so the cache is
        // unavailable and nothing is deleted.
        if (TextUtils.isEmpty(cacheFileMd5)) {
            return false;
        }
        // Computes the digest only if the config has none; a failed read leaves it unset, and an
        // unset digest never equals the non-empty stored value.
        checkFileDigest(mDictConfig);
        String newDigest = mDictConfig.getDigest();

        boolean equal = Objects.equals(newDigest, cacheFileMd5);
        if (!equal) {
            Log.d(TAG, "dict has changed,delete old cache file");
            // On a mismatch, the file whose path is built from the stored digest is removed before
            // false is returned.
            String cachePath = getCachePath(applicationContext, cacheFileMd5, mDictConfig);
            if (!TextUtils.isEmpty(cachePath)) {
                File cacheFile = new File(cachePath);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        }
        return equal;
    }




    @Override
    public boolean isNeedCache() {
        return mDictConfig.isCache();
    }


    @Override
    public void saveParam() {
        Logger.d(TAG, "entry saveParam");
        // Only the digest is stored here; unlike the multi-file control, no dictionary count is
        // kept.
        if (mDictConfig != null) {
            checkFileDigest(mDictConfig);

            String cacheFileMd5Key = getConfigNameDigest(mDictConfig) + DICT_DIGEST_KEY;

            String fileMd5 = mDictConfig.getDigest();

            PreferenceUtils.putString(mContext, cacheFileMd5Key, fileMd5);
            Logger.d(TAG, "cacheFileMd5Key\uff1a" + cacheFileMd5Key + ",fileMd5:" + fileMd5);


        }
    }
}
