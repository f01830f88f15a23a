/*
 * SearchManager links a one-time service probe to every later request. init stores the support
 * versions and hands a SearchInitTask to ThreadUtils, while checkServiceStateAsync, reached
 * through initAsync, runs the probe under the mCheckFlag monitor, setting up the local analyzer
 * and matching an API version. The atomic flag moves from idle to doing to done. checkWaitService
 * blocks callers on that monitor for up to three seconds, throws while the flag is idle and
 * otherwise reports whether the probe finished. Clients, the analyzer and the dictionary manager
 * are built lazily with the matched version once that gate passes. The deprecated dictionary
 * updates stage files in files/dmp_dict, share them with the DMP package through FileProvider URIs
 * under UPDATE_DICT_LOCK, then pass the same dictionaries to DictManager's Ner handling.
 */
package com.oplus.dmp.sdk;

import util.ArgumentChecks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;

import com.oplus.dmp.sdk.analyzer.IAnalyzer;
import com.oplus.dmp.sdk.analyzer.local.LocalAnalyzer;
import com.oplus.dmp.sdk.analyzer.local.dict.manager.DictManager;
import com.oplus.dmp.sdk.client.SearchClient;
import com.oplus.dmp.sdk.common.dict.DictConfig;
import com.oplus.dmp.sdk.common.dict.DmpSdkDictManager;
import com.oplus.dmp.sdk.common.exception.ParseException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.thread.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

import search.init.SearchInitTask;
import search.init.SearchStateListener;
import search.proxy.SearchManager2;
import factory.DocumentDownloadDispatcher;
import factory.FileBean;

/**
 * SDK入口（单例）：初始化时异步检查远程服务与本地分析器，
 * 之后提供搜索客户端、分析器及字典更新接口。
 */
@Keep
public class SearchManager {

    private static final String TAG = SearchManager.class.getSimpleName();

    /**
     * Eagerly created singleton: every caller of getInstance shares all state below, so destroy
     * affects them all.
     */
    private static final SearchManager INSTANCE = new SearchManager();
    /**
     * 未初始化
     */
    private static final int STATUS_IDLE = 0;

    /**
     * 正在探测
     */
    private static final int STATUS_DOING = 1;

    /**
     * 探测完成
     */
    private static final int STATUS_DONE = 2;

    /**
     * 探测超时
     */
    private static final int STATUS_TIMEOUT = 3;

    /**
     * 探测时间(ms)
     */
    private static final int WAITING_TIME_OUT = 3000;
    private static final int INITIALIZE_WAITING_TIME_OUT = 3000;

    /**
     * Fixed input that checkAnalyzer feeds to the analyzer; only whether the result is non-null
     * matters.
     */
    private static final String TEST_TEXT = "这是一个测试字符串";

    /**
     * API version matched by mService.checkApiVersion. It stays -1 until the probe assigns it, and
     * the availability checks treat any value not above -1 as no usable remote service.
     */
    private int mApiVersion = -1;

    /**
     * Versions passed to checkApiVersion. init writes them under the mCheckFlag monitor, and
     * destroy clears them.
     */
    private int[] mSupportVersions;

    /**
     * Result of LocalAnalyzer.init during the probe. isServiceAvailable and isAnalyzerAvailable
     * require it, but isRemoteServiceAvailable does not.
     */
    private boolean mLocalQueryParserInitSuccess = false;

    /**
     * One client per resource type, guarded by the map's own monitor. destroy empties it, so later
     * calls build new clients.
     */
    private final HashMap<String, SearchClient> mSearchClients = new HashMap<>();
    /**
     * Builds the IAnalyzer for getAnalyzer from the matched API version.
     */
    private final DocumentDownloadDispatcher mAnalyzerFactory = new DocumentDownloadDispatcher();
    /**
     * Builds SearchClient instances for getClient from the calling package, the resource type and
     * the API version.
     */
    private final FileBean mClientFactory = new FileBean();
    /**
     * Remote proxy used for the version check, for dictionary updates and by DmpSdkDictManager.
     */
    private final SearchManager2 mService = new SearchManager2();
    /**
     * Volatile so the double-checked creation in getAnalyzer publishes a fully built analyzer. It
     * stays null while the service gate fails.
     */
    private volatile IAnalyzer mAnalyzer;
    private volatile DmpSdkDictManager mDmpSdkDictManager;
    /**
     * Probe state. It is STATUS_IDLE before init or after destroy, STATUS_DOING while
     * checkServiceStateAsync runs, STATUS_DONE after that, and STATUS_TIMEOUT once a waiter gives
     * up. The object's monitor is also the lock and the wait/notify point.
     */
    private final AtomicInteger mCheckFlag = new AtomicInteger(STATUS_IDLE);

    /**
     * Set by checkAnalyzer: true only when analyzing TEST_TEXT returned non-null without a
     * ParseException.
     */
    private boolean mTryAnalyzeSuccess = false;
    private SearchManager() {

    }

    public static SearchManager getInstance() {
        return INSTANCE;
    }

    /**
     * 同步初始化的方式
     *
     * @param context 待初始化的context
     * @param config 配置信息
     * @return 是否初始化成功
     */
    public boolean initSync(Context context, InitConfig config) {
        // After init queues the probe, the call blocks in checkWaitService for up to
        // WAITING_TIME_OUT. It returns true only if the probe reached done, and throws
        // IllegalStateException if the flag is still idle when the wait ends.
        init(context, config);
        return checkWaitService();
    }

    /**
     * 初始化SDK，不监听初始化结果
     *
     * @param context 待初始化的context
     * @param config  配置信息
     */
    public void init(Context context, InitConfig config) {
        init(context, config, null);
    }

    /**
     * 初始化SDK
     *
     * @param context  待初始化的context
     * @param config   配置信息
     * @param listener 初始化结果监听器
     */
    public void init(final Context context, final InitConfig config,
                     SearchStateListener listener) {
        // Stored first, because getClient, the FileProvider calls and the dictionary folder paths
        // later read the context from GlobalContext.
        GlobalContext.setContext(context);
        // init logger
        if (config.getLogger() != null) {
            Logger.init(config.getLogger());
        } else {
            Logger.init(false);
        }
        // Written under the same monitor the probe holds while it reads mSupportVersions, so this
        // write cannot interleave with a running probe.
        synchronized (mCheckFlag) {
            mSupportVersions = config.getSupportVersions();
        }
        // The probe runs off the calling thread, so init returns at once; callers that need the
        // result block later in checkWaitService.
        ThreadUtils.execute(new SearchInitTask(this, config, listener));
    }

    /**
     * 外部调用，是否可用
     *
     */
    public boolean isServiceAvailable() {
        //先检查服务是否可用（防止异步调用时下发状态时未初始化），不可用就返回false
        return checkWaitService() && mLocalQueryParserInitSuccess && mApiVersion > -1;
    }

    /**
     * 内部调用，不需要关心mLocalQueryParserInitSuccess
     */
    public boolean isRemoteServiceAvailable() {
        //先检查服务是否可用（防止异步调用时下发状态时未初始化），不可用就返回false
        return checkWaitService() && mApiVersion > -1;
    }

    /**
     * 分析器是否可用
     * @return 是否可用
     */
    public boolean isAnalyzerAvailable() {
        //先检查服务是否可用（防止异步调用时下发状态时未初始化），不可用就返回false
        checkWaitService();
        // The return value of checkWaitService is ignored here. The call only waits for the probe,
        // or throws while idle, so this flag is written before it is read.
        return mLocalQueryParserInitSuccess;
    }

    /**
     * Copy failures and missing files are added to the list before the remote call. If the remote
     * returns no Bundle, every config name is returned as failed, and the locally collected list
     * is dropped.
     */
    @Deprecated
    public List<String> updateRemoteDict(List<DictConfig> configs) throws IOException {
        // 远端服务可用时更新远端字典，否则全部视为更新失败
        if (mService != null && mApiVersion != -1) {
            // 得到配置的对应的字典地址列表
            List<Uri> dictUriList = new ArrayList<>();
            List<DictConfig> dictConfigList = new ArrayList<>();
            List<String> failedNames = new ArrayList<>();
            // Staging, granting and the remote call all hold UPDATE_DICT_LOCK, which
            // moveDictFileToProviderPath and cleanDictProviderFolder also take. Java monitors are
            // reentrant, so nesting is allowed, and cleanup cannot empty dmp_dict while files are
            // being shared.
            synchronized (DmpSdkDictManager.UPDATE_DICT_LOCK) {
                Bundle result;
                try {
                    for (DictConfig config : configs) {
                        // 处理字典外置
                        try {
                            // Copies the file into files/dmp_dict and points the config there, so
                            // the path built below refers to the provider folder.
                            moveDictFileToProviderPath(config);
                        } catch (IOException e) {
                            Logger.w(TAG, "updateDict wrong: copy dictionary file failed, name = [" +
                                    config.getDictName() + "], message = " + e.getMessage());
                            failedNames.add(config.getDictName());
                            // A config whose copy failed is neither shared nor sent to the remote.
                            continue;
                        }
                        String dictFile = config.getDictFileFolderPath() + File.separator + config.getDictFileName();
                        File file = new File(dictFile);
                        // 判断是否存在，不存在跳过
                        if (file.exists() && file.isFile()) {
                            Context context = GlobalContext.getContext();
                            // Maps the file to a content URI under the authority built from
                            // GlobalContext.getPackageConst and the dict provider suffix.
                            // FileProvider throws IllegalArgumentException for a path outside its
                            // configured roots.
                            Uri uri = FileProvider.getUriForFile(context, GlobalContext.getPackageConst(BusinessConstants.PROVIDER_SUFFIX_DICT_FILE), file);
                            // Only DMP_PACKAGE gets access, and only until the finally block
                            // revokes it.
                            context.grantUriPermission(BusinessConstants.DMP_PACKAGE, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            dictUriList.add(uri);
                            // dictUriList and dictConfigList grow together, so entry i of one
                            // matches entry i of the other when both go to updateDictionaries.
                            dictConfigList.add(config);
                        } else {
                            // 不存在，传递的字典文件没有，直接认为是更新失败的字典
                            Logger.i(TAG, "updateDict wrong: not exist dictionary or provide wrong " +
                                    "file,name = [" + config.getDictName() + "]");
                            failedNames.add(config.getDictName());
                        }
                    }
                    result = mService.updateDictionaries(dictConfigList, dictUriList, true);
                } finally {
                    // Grants are revoked even when the remote call throws, so the DMP package
                    // keeps no access to the staged files after this method.
                    for (Uri uri: dictUriList) {
                        GlobalContext.getContext().revokeUriPermission(BusinessConstants.DMP_PACKAGE, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                // A null list means the remote returned no Bundle.
                List<String> failedUpdateRemoteDict = getFailedUpdateRemoteDict(result);
                if (failedUpdateRemoteDict != null) {
                    failedNames.addAll(failedUpdateRemoteDict);
                    return failedNames;
                } else {
                    return configs.stream().map(DictConfig::getDictName).collect(Collectors.toList());
                }
            }
        } else {
            return configs.stream().map(DictConfig::getDictName).collect(Collectors.toList());
        }
    }

    /**
     * The remote update runs first and stages the files. The same configs then go to DictManager,
     * and failed Ner names are collected only when DictManager reports checkInit; otherwise that
     * list stays empty.
     */
    @Deprecated
    public Pair<List<String>, List<String>> updateDict(List<DictConfig> configs) throws IOException {
        List<String> failedRemoteNames = updateRemoteDict(configs);
        List<String> failedNerNames = new ArrayList<>();
        DictManager.getInstance().setUpdateNerDict(configs);
        if (DictManager.getInstance().checkInit()) {
            DictManager.getInstance().dealWithNonTimeNerDict(failedNerNames);
        }
        return new Pair<>(failedRemoteNames, failedNerNames);
    }

    /**
     * 返回字典适配结果：
     * 返回更新远端失败的字典名、返回词性识别失败的字典名
     * @param dictNames 字典名集合
     * @param dictContents 字典内容集合，集合元素顺序和dictNames一一对应
     */
    @Deprecated
    public Pair<List<String>, List<String>> updateDict(List<String> dictNames,
                                                       List<HashSet<String>> dictContents)
            throws IOException {
        // Rejects lists of different sizes before any file is written.
        ArgumentChecks.checkSizeEqual(dictNames, dictContents,
                "dictNames and dictContents length is not equal");
        List<String> failedUpdateRemoteNames = new ArrayList<>();
        // Names whose file write or md5 step failed are missing from namedConfigs, so they are
        // counted as failed right away.
        HashMap<String, DictConfig> namedConfigs = putDictsToProviderPath(dictNames, dictContents);
        for (String dictName : dictNames) {
            if (!namedConfigs.containsKey(dictName)) {
                failedUpdateRemoteNames.add(dictName);
            }
        }
        // These configs already point at dmp_dict, so moveDictFileToProviderPath finds the paths
        // equal and skips the copy.
        failedUpdateRemoteNames.addAll(updateRemoteDict(new ArrayList<>(namedConfigs.values())));
        // 删除字典文件提供者目录
        cleanDictProviderFolder();
        // Inverts the dictionaries into a map from element to dict names. For dictNames [a, b]
        // with contents [{x}, {x, y}], the map becomes {x: [a, b], y: [b]}, with names in
        // dictNames order.
        HashMap<String, List<String>> nerDicts = new HashMap<>();
        for (int i = 0; i < dictNames.size(); i++) {
            String dictName = dictNames.get(i);
            HashSet<String> dict = dictContents.get(i);
            for (String elem : dict) {
                if (!nerDicts.containsKey(elem)) {
                    nerDicts.put(elem, new ArrayList<>());
                }
                nerDicts.get(elem).add(dictName);
            }
        }
        List<String> failedNerNames = new ArrayList<>();
        // The inverted map is handed to DictManager as its dynamic Ner dictionary. Failures are
        // reported only if DictManager is initialised.
        DictManager.getInstance().setNerDynamicDict(nerDicts);
        if (DictManager.getInstance().checkInit()) {
            DictManager.getInstance().dealWithNonTimeNerDict(failedNerNames);
        }
        return new Pair<>(failedUpdateRemoteNames, failedNerNames);
    }

    /**
     * Static entry that runs the probe on the caller's thread. It holds the mCheckFlag monitor for
     * the whole version check, so it belongs on a background thread.
     */
    public static void initAsync(final SearchManager searchManager, final InitConfig config,
                                 SearchStateListener listener) {

        searchManager.initInBackground(config, listener);
    }

    private void initInBackground(final InitConfig config, SearchStateListener listener) {
        checkServiceStateAsync(config, listener);
    }

    /**
     * 销毁接口
     */
    public void destroy() {
        // Resetting to idle makes checkWaitService throw again until init runs, so getClient and
        // getDmpDictManager need a new init after destroy.
        mCheckFlag.set(STATUS_IDLE);
        synchronized (mSearchClients) {
            mSearchClients.clear();
        }
        mLocalQueryParserInitSuccess = false;
        mTryAnalyzeSuccess = false;
        mSupportVersions = null;
        mDmpSdkDictManager = null;
    }

    /**
     * Get client
     */
    public SearchClient getClient(String resourceType) {
        // Uses the app's own package as the calling package.
        String callPkg = GlobalContext.getPackageName();
        return getClient(resourceType, callPkg);
    }

    /**
     * Get client
     */
    public SearchClient getClient(String resourceType, String callingPkg) {
        // A null or empty type returns null before the service gate is touched.
        if (TextUtils.isEmpty(resourceType)) {
            Logger.i(TAG, "getClient failed: invalid resource name");
            return null;
        }
        // check need to be called in checkVersion() done
        if (!checkWaitService()) {
            Logger.i(TAG, "getClient failed: service not support");
            return null;
        }
        // Clients are cached by resource type alone, so callingPkg and mApiVersion matter only
        // when the first client for a type is created. A null from the factory is not cached, so
        // the next call tries again.
        synchronized (mSearchClients) {
            SearchClient client = mSearchClients.get(resourceType);
            if (client == null) {
                Logger.d(TAG, "create client for %s, and version: %d", resourceType, mApiVersion);
                client = mClientFactory.createClient(callingPkg, resourceType, mApiVersion);
                if (client != null) {
                    mSearchClients.put(resourceType, client);
                }
            }
            return client;
        }
    }

    public IAnalyzer getAnalyzer() {
        // Double-checked creation. Once the volatile field is set, later calls skip both the lock
        // and checkWaitService. The second check under IAnalyzer.class stops two threads from each
        // creating an analyzer, and the method returns null when the gate fails.
        if (mAnalyzer == null) {
            if (checkWaitService()) {
                synchronized (IAnalyzer.class) {
                    if (mAnalyzer == null) {
                        Logger.i(TAG, "getAnalyzer create");
                        mAnalyzer = mAnalyzerFactory.createAnalyzer(mApiVersion);
                    }
                }
            }
        }
        return mAnalyzer;
    }

    /** 获取DmpSdkDictManager，服务检查未完成时返回null */
    public DmpSdkDictManager getDmpDictManager() {
        // Same double-checked pattern as getAnalyzer, locked on DmpSdkDictManager.class. The
        // manager is bound to mService and to the version matched when it is created.
        if (mDmpSdkDictManager == null) {
            if (checkWaitService()) {
                synchronized (DmpSdkDictManager.class) {
                    if (mDmpSdkDictManager == null) {
                        Logger.i(TAG, "start create DmpDictManager");
                        mDmpSdkDictManager = new DmpSdkDictManager(mService, mApiVersion);
                    }
                }
            }
        }
        return mDmpSdkDictManager;
    }

    /**
     * 外部接口调用：获取本地解析器，该解析器不依赖于远程服务。
     *
     * @return 本地LocalAnalyzer实例，字典未初始化时返回null
     */
    public IAnalyzer getLocalAnalyzer() {
        IAnalyzer analyzer = null;
        // Depends only on DictManager, not on the probe. Each call returns a new LocalAnalyzer, or
        // null until the dictionaries are initialised.
        if (DictManager.getInstance().checkInit()) {
            analyzer = new LocalAnalyzer();
        }
        return analyzer;
    }

    /**
     * 检查服务状态是否可用
     */
    private boolean checkWaitService() {
        int flag = mCheckFlag.get();
        // Fast path without the lock: done returns true and timeout returns false.
        if (flag > STATUS_DOING) {
            return mCheckFlag.get() == STATUS_DONE;
        }
        synchronized (mCheckFlag) {
            // Waits only while idle or doing, and the notifyAll at the end of the probe ends the
            // wait early. Because the probe holds this same monitor, a caller arriving during the
            // probe blocks on entry until the probe has finished.
            if (mCheckFlag.get() < STATUS_DONE) {
                try {
                    mCheckFlag.wait(WAITING_TIME_OUT);
                } catch (InterruptedException e) {
                    Log.w(TAG, "waiting initialize interrupted!");
                }
            }
            // Still idle means no probe has begun, so the call fails loudly instead of returning
            // false.
            if (mCheckFlag.get() == STATUS_IDLE) {
                String errorMsg = "Check still not be started" +
                        ", please init first.";
                Log.e(TAG, errorMsg);
                throw new IllegalStateException("Check still not be started");
            } else if (mCheckFlag.get() == STATUS_DONE) {
                return true;
            } else {
                Log.e(TAG, "service check is still not finish, please check.");
                // Moving to timeout sends later calls down the fast path, so they return false
                // without waiting again.
                mCheckFlag.compareAndSet(STATUS_DOING, STATUS_TIMEOUT);
            }
        }
        return false;
    }

    /**
     * 异步检查服务状态
     */
    private void checkServiceStateAsync(final InitConfig config, final SearchStateListener listener) {
        // When the probe is already done, a repeated init does not run it again.
        if (mCheckFlag.get() == STATUS_DONE) {
            // skip
            Logger.i(TAG, "check done");
            return;
        }
        synchronized (mCheckFlag) {
            // Moves the state from idle to doing only; any other state is left as it is.
            mCheckFlag.compareAndSet(STATUS_IDLE, STATUS_DOING);
            // 本地解析器是否可用
            mLocalQueryParserInitSuccess = LocalAnalyzer.init(config.getLocalAnalyzerConfigure());
            // The listener learns the local analyzer status before the remote version check
            // begins.
            if (listener != null) {
                listener.onStatusUpdated(mLocalQueryParserInitSuccess);
            }
            mApiVersion = mService.checkApiVersion(mSupportVersions);
            Logger.i(TAG, "init client for versions%s and matched:%d",
                    Arrays.toString(mSupportVersions), mApiVersion);
            mCheckFlag.compareAndSet(STATUS_DOING, STATUS_DONE);
            // Wakes every thread waiting in checkWaitService; they resume only after this block
            // releases the monitor.
            mCheckFlag.notifyAll();
        }
        // Runs outside the lock. getAnalyzer calls checkWaitService, which now takes the fast path
        // and returns true because the flag is done.
        checkAnalyzer();
        if (listener != null) {
            // The final state needs both a matched remote version and a successful test analysis.
            listener.onStateChanged(isRemoteServiceAvailable() && mTryAnalyzeSuccess);
        }
    }

    private void checkAnalyzer() {
        // 用测试文本验证分析器是否可用
        IAnalyzer queryParser = getAnalyzer();
        // Null when the service gate failed.
        if (queryParser == null) {
            mTryAnalyzeSuccess = false;
            return;
        }
        try {
            // Any non-null result counts as success, whatever its content.
            mTryAnalyzeSuccess = queryParser.analyze(TEST_TEXT) != null;
        } catch (ParseException e) {
            mTryAnalyzeSuccess = false;
        }
    }

    /**
     * Empties dmp_dict under UPDATE_DICT_LOCK, so it cannot run while files are being staged or
     * shared. A missing folder or an I/O error is only logged.
     */
    private void cleanDictProviderFolder() {
        synchronized (DmpSdkDictManager.UPDATE_DICT_LOCK) {
            String dirPath = GlobalContext.getContext().getFilesDir().getAbsolutePath() +
                    File.separator + "dmp_dict";
            File dir = new File(dirPath);
            try {
                FileUtils.cleanDirectory(dir);
            } catch (IOException | IllegalArgumentException e) {
                Logger.w(TAG, "clean provider dict file folder failed due to:\n" + e.getMessage());
            }
        }
    }

    private void moveDictFileToProviderPath(DictConfig dictConfig) throws IOException {
        String copyFolderPath = dictConfig.getDictFileFolderPath();
        String slash = File.separator;
        // Trims one trailing separator so the comparison with the provider path matches; for
        // example, files/dmp_dict/ becomes files/dmp_dict. The caller's config is updated in
        // place.
        if (copyFolderPath.endsWith(slash)) {
            copyFolderPath = copyFolderPath.substring(0, copyFolderPath.length() -
                    slash.length());
            dictConfig.setDictFileFolderPath(copyFolderPath);
        }
        String providerPathString = GlobalContext.getContext().getFilesDir().getAbsolutePath() + File.separator + "dmp_dict";
        // 已在provider目录下则无需拷贝
        if (providerPathString.equals(copyFolderPath)) {
            return;
        }
        synchronized (DmpSdkDictManager.UPDATE_DICT_LOCK) {
            File dir = new File(providerPathString);
            if (!dir.exists()) {
                // If mkdirs fails, Files.copy throws IOException, which updateRemoteDict records
                // as a failed dictionary.
                dir.mkdirs();
            }
            // REPLACE_EXISTING lets a later file of the same name overwrite an earlier staged
            // copy.
            Files.copy(Paths.get(dictConfig.getDictFileFolderPath(), dictConfig.getDictFileName()),
                    Paths.get(providerPathString, dictConfig.getDictFileName()),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The config is pointed at the provider folder only after the copy succeeds.
        dictConfig.setDictFileFolderPath(providerPathString);
    }

    /**
     * Writes each dictionary to files/dmp_dict/name.ramdict and returns a config for every name
     * that was both written and hashed. Names that fail either step are left out.
     */
    private HashMap<String, DictConfig> putDictsToProviderPath(List<String> dictNames,
                                                   List<HashSet<String>> dictContents) {
        String providerPath = GlobalContext.getContext().getFilesDir().getAbsolutePath() +
                File.separator + "dmp_dict";
        File provider = new File(providerPath);
        // A plain file at the folder path would block mkdirs, so it is deleted first.
        if (provider.isFile()) {
            provider.delete();
        }
        if (!provider.exists()) {
            provider.mkdirs();
        }
        int length = dictNames.size();
        HashMap<String, DictConfig> namedConfigs = new HashMap<>();
        for (int i = 0; i < length; i++) {
            String dictName = dictNames.get(i);
            HashSet<String> dictContent = dictContents.get(i);
            // Sorting makes the file, and so its md5, identical for equal sets whatever the
            // HashSet iteration order.
            List<String> elements = dictContent.stream().sorted().collect(Collectors.toList());
            synchronized (DmpSdkDictManager.UPDATE_DICT_LOCK) {
                String fileName = dictName + ".ramdict";
                File target = new File(providerPath + File.separator + fileName);
                try {
                    if (!target.exists()) {
                        target.createNewFile();
                    }
                    // Replaces any earlier content, writing one element per line.
                    FileUtils.writeLines(target, elements);
                } catch (IOException e) {
                    Logger.w(TAG, "write dict to provider dict folder path failed! message = " +
                            e.getMessage());
                    // A write failure skips this name, so the caller reports it as failed.
                    continue;
                }
                try (FileInputStream inputStream = new FileInputStream(target)) {
                    // The md5 is computed over the written file's bytes and hex-encoded in lower
                    // case.
                    String md5 = new String(Hex.encodeHex(DigestUtils.md5(inputStream)));
                    DictConfig config = new DictConfig.Builder()
                            .setDictName(dictName)
                            .setDictType(DictConfig.DictType.PLAINTEXT_HASH_SET)
                            .setElemType(DictConfig.ElemType.STRING)
                            .setMd5(md5)
                            .setDictFileName(fileName)
                            .setDictFileFolderPath(providerPath)
                            .build();
                    // A duplicate name overwrites both the file and this map entry, so the last
                    // content wins.
                    namedConfigs.put(dictName, config);
                } catch (IOException e) {
                    Logger.w(TAG, "calculate md5 for dict file failed, message = " +
                            e.getMessage());
                }
            }
        }
        return namedConfigs;
    }

    /**
     * 从回执bundle中拿到更新失败 或者 拷贝失败的字典
     * @param result 回执
     * @return 字典名列表，回执为空时返回null
     */
    private List<String> getFailedUpdateRemoteDict(Bundle result) {
        // Failed update names come before failed copy names, and either key may be missing from
        // the Bundle.
        List<String> failedDicts = null;
        if (result != null) {
            failedDicts = new ArrayList<>();
            List<String> failedUpdateDicts = result.getStringArrayList(
                    BusinessConstants.FAILED_UPDATE_DICTS_KEY);
            if (failedUpdateDicts != null) {
                failedDicts.addAll(failedUpdateDicts);
            }
            List<String> failedCopyDicts = result.getStringArrayList(
                    BusinessConstants.FAILED_COPY_DICTS_KEY);
            if (failedCopyDicts != null) {
                failedDicts.addAll(failedCopyDicts);
            }
        }
        return failedDicts;
    }
}
