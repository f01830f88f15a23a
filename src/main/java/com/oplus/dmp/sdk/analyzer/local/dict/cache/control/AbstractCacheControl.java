/*
 * Loads and stores one cached object of type T for dictionary data, with subclass hooks deciding
 * whether a disk cache is wanted and whether it still matches the dictionaries. getCache returns
 * the in-memory object if there is one. Otherwise it asks isNeedCache, checks that the cache file
 * exists, asks isAvailableCache, and only then reads the file through the ICacheObjectHelper.
 * writeCache sets the in-memory object, writes the file and calls saveParam, so later availability
 * checks have MD5 digests to compare against.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.cache.control;

import util.StringUtils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.dmp.sdk.analyzer.local.dict.cache.helper.ICacheObjectHelper;
import com.oplus.dmp.sdk.common.dict.DictConfig;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.thread.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Abstract cache file control
 *
 */
public abstract class AbstractCacheControl<T> {
    private static final String TAG = AbstractCacheControl.class.getSimpleName();

    /**
     * Cache file name suffix: {dict name digest}_cache.cache
     */
    public static final String CACHE_FILE_NAME = "_cache.cache";


    /**
     * Dictionary cache digest key
     */
    public static final String DICT_DIGEST_KEY = "_dict_digest_key";

    /**
     * Cache object
     */
    private volatile T mCache;

    public Context mContext;

    /**
     * The factory object of the dictionary cache file
     */
    private ICacheObjectHelper<T> mFactory;
    private static final String APP_VERSION_NAME_KEY = "app_version_name_key";

    private static final String APP_VERSION_CODE_KEY = "app_version_code_key";

    /**
     * Rejects a null factory (code 9) before a null context (code 10), so when both are null the
     * factory error is thrown.
     */
    public AbstractCacheControl(Context context, ICacheObjectHelper<T> factory) {
        if (null == factory) {
            throw new IllegalArgumentException("when create AbstractCacheControl,factory is Empty",
                    9);
        }
        if (null == context) {
            throw new IllegalArgumentException("when create AbstractCacheControl,context is Empty",
                    10);
        }
        mFactory = factory;
        mContext = context.getApplicationContext();
    }

    /**
     * Get the cache of the file
     */
    public T getCache() {
        Log.d(TAG, "entry getCache");
        // A loaded object is returned without rechecking digests, so this instance does not see
        // dictionary changes made after the first load.
        if (null != mCache) {
            Log.d(TAG, "cache not empty");
            return mCache;
        }

        if (!isNeedCache()) {
            Log.d(TAG, "do not need cache");
            return null;
        }

        if (null == mFactory) {
            Log.d(TAG, "mFactory is not null");
            return null;
        }

        if (null == mContext) {
            Log.d(TAG, "context is not null");
            return null;
        }
        // getCacheDirPath throws IllegalArgumentException when there is no external cache
        // directory, so getCache can throw as well as return null.
        String cachePath = getCachePath(mContext);
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists() || !cacheFile.isFile()) {
            Log.d(TAG, "cache file does not exists or cache file is not file");
            return null;
        } else {
            // Checked only once the file is known to exist; subclasses may delete the file here
            // when digests differ.
            if (!isAvailableCache(mContext)) {
                Log.d(TAG, "dict file has changed");
                return null;
            }
        }
        // If the helper returns null, mCache stays null and the next call runs every check again.
        mCache = mFactory.getCache(getCachePath(mContext));

        return mCache;
    }

    /**
     * Save the cache, call as needed
     */
    public void writeCache(T cache) {
        Log.d(TAG, "entry writeCache");
        ThreadUtils.execute(() -> {
            Log.d(TAG, "entry writeCache thread");
            if (cache==null) {
                return;
            }
            // The in-memory object is replaced even when isNeedCache is false, so getCache then
            // returns it without touching disk.
            mCache = cache;
            if (!isNeedCache()) {
                Log.d(TAG, "do not need cache");
                return;
            }
            if (null == mFactory) {
                return;
            }
            if (null == mContext) {
                return;
            }
            // Locks on the instance so that the file writes and digest bookkeeping of two
            // writeCache tasks do not interleave. saveParam runs only when putCache reports
            // success, so digests are never recorded for a failed write.
            synchronized (AbstractCacheControl.this) {
                if (mFactory.putCache(getCachePath(mContext), cache)) {
                    saveParam();
                }
            }
        });
    }

    /**
     * Whether the cache is needed, you can use {@link DictConfig#isCache()} to judge
     */
    public abstract boolean isNeedCache();

    /**
     * Whether the cache is available, you can use {@link DictConfig#getDigest()} to determine whether the dictionaries are the same
     */
    public abstract boolean isAvailableCache(Context context);

    /**
     * Get the path of the cache file
     */
    public abstract String getCachePath(Context context);


    public abstract void saveParam();

    /**
     * Get the cache file path
     */
    public String getCachePath(Context context, String fileDigest, DictConfig dictConfig) {
        // A null or empty fileDigest falls back to the name digest; for example, digest "d1"
        // yields <externalCacheDir>/d1_cache.cache.
        String cachePathDigest = TextUtils.isEmpty(fileDigest) ? getConfigNameDigest(dictConfig) : fileDigest;

        return getCacheDirPath() + File.separator + cachePathDigest + CACHE_FILE_NAME;
    }

    /**
     * Get the external storage cache directory path
     */
    public String getCacheDirPath() {
        // Throws with code 13 when there is no external cache directory, and with code 14 when its
        // absolute path is empty.
        File cacheDir = mContext.getApplicationContext().getExternalCacheDir();
        if (cacheDir == null) {
            throw new IllegalArgumentException("when create MoreFileCacheControl,dictConfigs is Empty",
                    13);
        }
        String cacheDirPath = cacheDir.getAbsolutePath();
        if (TextUtils.isEmpty(cacheDirPath)) {
            throw new IllegalArgumentException("when create MoreFileCacheControl,dictConfigs is Empty",
                    14);
        }
        return cacheDirPath;
    }

    /**
     * Get the digest of the configuration name
     */
    public String getConfigNameDigest(DictConfig config) {
        return StringUtils.digestOf(config.getDictName());
    }

    public String getFullFilePath(DictConfig dictConfig) {
        return dictConfig.getFullFilePath();
    }

    /**
     * Check out the digest
     */
    public void checkFileDigest(DictConfig dictConfig) {
        Log.d(TAG, "entry checkFileDigest");
        // A digest already on the config is reused, so a file is hashed at most once per
        // DictConfig object, and later edits to it go unseen.
        if (!StringUtils.isEmpty(dictConfig.getDigest())) {
            Log.d(TAG, "DictConfig has digest");
            return;
        }
        String filePath = getFullFilePath(dictConfig);
        switch (dictConfig.getFileLocationType()) {
            case SYSTEM_FILE:
                // A missing, unreadable or non-regular file only produces a warning and leaves the
                // digest unset, which then fails the subclasses' digest comparison.
                File file = new File(filePath);
                if (!file.exists()) {
                    Logger.w(TAG, "dict file " + filePath + " not exist");
                    return;
                } else if (!file.canRead()) {
                    Logger.w(TAG, "can not read dict file from " + filePath);
                    return;
                } else if (!file.isFile()) {
                    Logger.w(TAG, "dict file is not file," + "filename " + filePath);
                    return;
                }
                try (InputStream is = new FileInputStream(filePath);
                     BufferedInputStream bis = new BufferedInputStream(is)) {
                    // The digest is the lowercase hex of the MD5 over the whole stream, 32
                    // characters long; an IOException is logged and leaves the digest unset.
                    dictConfig.setDigest(new String(Hex.encodeHex(DigestUtils.md5(bis))));
                } catch (IOException e) {
                    Logger.e(TAG, "read file digest of system file ", e);
                }
                break;
            case ASSETS:
                AssetManager am = mContext.getAssets();
                try (InputStream is = am.open(filePath);
                     BufferedInputStream bis = new BufferedInputStream(is)) {
                    dictConfig.setDigest(new String(Hex.encodeHex(DigestUtils.md5(bis))));
                } catch (IOException e) {
                    Logger.e(TAG, "read file digest of asset file ", e);
                }
                break;
            default:
                // Any location type other than SYSTEM_FILE or ASSETS leaves the digest unset.
                Logger.e(TAG, "read file digest, no such type: " + dictConfig.getFileLocationType());
        }
    }
}
