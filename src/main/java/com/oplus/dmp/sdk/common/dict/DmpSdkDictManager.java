/*
 * Pushes dictionaries to the DMP service and to the local dictionary manager. Remote updates copy
 * each dictionary file into the files/dmp_dict folder and expose it through a FileProvider URI
 * with read and write grants to the DMP package. They then pass the configs and URIs to the
 * service, revoke the grants and collect the names that failed. The name-and-content variant first
 * writes each set as a sorted file with an MD5 digest and runs the remote update. It then empties
 * the provider folder and hands a value-to-dictionary-names map to the local manager. File work is
 * serialized on the static UPDATE_DICT_LOCK.
 */
package com.oplus.dmp.sdk.common.dict;

import util.ArgumentChecks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.core.content.FileProvider;

import search.proxy.SearchManager2;

import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.analyzer.local.dict.manager.DictManager;
import com.oplus.dmp.sdk.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

public class DmpSdkDictManager {
    /**
     * Subfolder of the app's files directory that holds the dictionary files shared with the DMP
     * service.
     */
    public static final String DICT_PROVIDER_PATH = "dmp_dict";
    private static final String TAG = "DmpSdkDictManager";
    /**
     * Static, so file work is serialized across all instances; Java monitors are re-entrant, which
     * lets updateRemoteDict hold it while moveDictFileToProviderPath takes it again.
     */
    public static final Object UPDATE_DICT_LOCK = new Object();
    private final SearchManager2 mService;
    private int mApiVersion;

    public DmpSdkDictManager(SearchManager2 service, int version) {
        mService = service;
        mApiVersion = version;
    }

    /**
     * clean all remote dmp dicts that you put via {@code updateDict}
     *
     * @param dictNameList list of dict name
     */
    public void cleanRemoteDict(List<String> dictNameList) {
        cleanRemoteDict(dictNameList, true);
    }

    /**
     * update list of remote dmp dicts
     *
     * @return list of failed dictionary name
     */
    public Pair<List<String>, List<String>> updateDict(List<String> dictNameList, List<HashSet<String>> dictContentList) throws IOException {
        return updateDict(dictNameList, dictContentList, true);
    }

    /**
     *update batch remote dicts
     */
    public List<String> updateRemoteDict(List<DictConfig> dictConfigList) throws IOException {
        return updateRemoteDict(dictConfigList, true);
    }

    /**
     * remove batch dicts
     */
    public void cleanRemoteDict(List<String> dictNameList, boolean isRemote) {
        // Unlike updateRemoteDict, a missing service or negative version throws
        // IllegalStateException instead of returning names.
        if (mService != null && mApiVersion > -1) {
            mService.clearDictionaries(dictNameList, isRemote);
        } else {
            throw new IllegalStateException("can not update dmp dict while remote service not available");
        }
    }

    /**
     * update dictionaries according to their types
     *
     * @param dictConfigList the list of dictionary's config
     * @return two list, the former of which is the names of failed remote dict(namely, dict that communicate with dmp), the latter of which is the names of failed local dict (namely, dict that communicate with sdk)
     */
    public Pair<List<String>, List<String>> updateDict(List<DictConfig> dictConfigList) throws IOException {
        return updateDict(dictConfigList, true);
    }

    /**
     *update batch remote dicts
     */
    public List<String> updateRemoteDict(List<DictConfig> dictConfigList, boolean isCache) throws IOException {
        // Without a service, every requested name is returned as failed and no file is touched.
        if (mService == null || mApiVersion == -1) {
            return dictConfigList.stream().map(DictConfig::getDictName).collect(Collectors.toList());
        }
        List<Uri> dicts = new ArrayList<>();
        List<DictConfig> targetDictConfigList = new ArrayList<>();
        List<String> rtn = new ArrayList<>();
        // The lock is held across copying, granting, the service call and revoking, so other
        // locked file work in this class cannot replace files in the shared folder mid-transfer.
        synchronized (UPDATE_DICT_LOCK) {
            for (DictConfig dictConfig : dictConfigList) {
                //移动/拷贝文件至本应用files/dmp_dict目录下
                try {
                    // Besides copying, this points the config's folder at the provider folder, so
                    // the path built below names the copy rather than the source.
                    moveDictFileToProviderPath(dictConfig);
                } catch (IOException e) {
                    Logger.i(TAG, "updateDict wrong: copy dictionary file failed," +
                            "name = [" + dictConfig.getDictName() + "], message = " + e.getMessage());
                    rtn.add(dictConfig.getDictName());
                    continue;
                }
                // The folder has already lost any trailing separator, so a single separator joins
                // it to the file name.
                String fullPath = dictConfig.getDictFileFolderPath() + File.separator + dictConfig.getDictFileName();
                File file = new File(fullPath);
                if (file.exists() && file.isFile()) {
                    Context context = GlobalContext.getContext();
                    // The authority and folder must be declared in the app's FileProvider
                    // configuration, otherwise getUriForFile throws IllegalArgumentException.
                    Uri fileUri = FileProvider.getUriForFile(
                            context,
                            GlobalContext.getPackageConst(".custom.DictProvider"),
                            file);
                    // Read and write grants let the DMP package open the content URI; each granted
                    // URI is recorded so it can be revoked below.
                    context.grantUriPermission("com.oplus.dmp", fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    dicts.add(fileUri);
                    targetDictConfigList.add(dictConfig);
                } else {
                    Logger.i(TAG, "updateDict wrong: not exist dictionary or provide wrong file," +
                            "name = [" + dictConfig.getDictName() + "]");
                    rtn.add(dictConfig.getDictName());
                }
            }

            //update dict remote
            Bundle b;
            // The finally block revokes the grants whether the service call returns or throws.
            try {
                b = mService.updateDictionaries(targetDictConfigList, dicts, isCache);
            } finally {
                //revoke remote permission
                for (Uri uri : dicts) {
                    GlobalContext.getContext().revokeUriPermission("com.oplus.dmp", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            // A null bundle gives null, and then every requested name is returned as failed,
            // including those that were sent; otherwise copy or URI failures are joined with the
            // names the service reports.
            List<String> failedList = getFailedUpdateRemoteDict(b);
            if (failedList != null) {
                rtn.addAll(failedList);
                return rtn;
            }
            return dictConfigList.stream().map(DictConfig::getDictName).collect(Collectors.toList());
        }
    }

    /**
     * update dictionaries according to their types
     *
     * @param dictConfigList the list of dictionary's config
     * @param isCache        whether saving in memory
     * @return two list, the former of which is the names of failed remote dict(namely, dict that communicate with dmp),
     * the latter of which is the names of failed local dict (namely, dict that communicate with sdk)
     */
    public Pair<List<String>, List<String>> updateDict(List<DictConfig> dictConfigList, boolean isCache) throws IOException {

        // Runs the remote update first, which can repoint config folders to the provider folder,
        // then queues the same configs on the local DictManager.
        List<String> remoteDicts = updateRemoteDict(dictConfigList, isCache);
        List<String> localDicts = new ArrayList<>();
        List<DictConfig> localDictsConfig = dictConfigList;
        DictManager.getInstance().setUpdateNerDict(localDictsConfig);
        // The queued dictionaries are processed now only if the manager is initialized; otherwise
        // the local failure list is returned empty.
        if (DictManager.getInstance().checkInit()) {
            DictManager.getInstance().dealWithNonTimeNerDict(localDicts);
        }
        return new Pair<>(remoteDicts, localDicts);
    }

    public List<String> updateLocalDict(List<DictConfig> dictConfigList) {
        List<String> localDicts = new ArrayList<>();
        List<DictConfig> localDictsConfig = dictConfigList;
        DictManager.getInstance().setUpdateNerDict(localDictsConfig);
        if (DictManager.getInstance().checkInit()) {
            DictManager.getInstance().dealWithNonTimeNerDict(localDicts);
        }
        return localDicts;
    }

    /**
     * add dicts built from the given names and contents
     *
     * @param dictNameList    list of dict name
     * @param dictContentList list of dict content
     * @param isCache         whether cache dict
     * @return pair of list of remote dict name and local dict name which are failed for updating dict successfully
     * @throws IOException if error occurs on dict updating
     */
    public Pair<List<String>, List<String>> updateDict(List<String> dictNameList,
                                                       List<HashSet<String>> dictContentList,
                                                       boolean isCache) throws IOException {
        // Names and contents are paired by index, so both lists must have the same size.
        ArgumentChecks.checkSizeEqual(dictNameList, dictContentList,
                "dictNames and dictContents length is not equal");
        List<String> DmpRemoteDicts = new ArrayList<>();
        HashMap<String, DictConfig> dictConfigHashMap = putDictsToProviderPath(dictNameList, dictContentList);

        // A name missing from the map failed to be written or hashed and is counted as a remote
        // failure.
        for (String dictName : dictNameList) {
            if (!dictConfigHashMap.containsKey(dictName)) {
                DmpRemoteDicts.add(dictName);
            }
        }

        // These configs already point at the provider folder, so moveDictFileToProviderPath
        // returns without copying.
        DmpRemoteDicts.addAll(updateRemoteDict(new ArrayList<>(dictConfigHashMap.values()), isCache));
        // The written files are removed right after the service call.
        cleanDictProviderFolder();

        // dict that need to add to dmp local sdk ner dict
        // generate a Map firstly
        HashMap<String, List<String>> dictWithDictList = new HashMap<>();
        for (int i = 0; i < dictNameList.size(); i++) {
            String dictName = dictNameList.get(i);
            HashSet<String> list = dictContentList.get(i);
            for (String value : list) {
                if (!dictWithDictList.containsKey(value)) {
                    dictWithDictList.put(value, new ArrayList<>());
                }
                dictWithDictList.get(value).add(dictName);
            }
        }
        List<String> DmpLocalDicts = new ArrayList<>();
        DictManager.getInstance().setNerDynamicDict(dictWithDictList);
        if (DictManager.getInstance().checkInit()) {
            DictManager.getInstance().dealWithNonTimeNerDict(DmpLocalDicts);
        }
        return new Pair<>(DmpRemoteDicts, DmpLocalDicts);
    }

    /**
     * Empties the provider folder but keeps it; a missing folder or a failed deletion is only
     * logged.
     */
    private void cleanDictProviderFolder() {
        synchronized (UPDATE_DICT_LOCK) {
            String providerPath = GlobalContext.getContext().getFilesDir().getAbsolutePath() + File.separator + DICT_PROVIDER_PATH;
            File folder = new File(providerPath);
            try {
                FileUtils.cleanDirectory(folder);
            } catch (IOException | IllegalArgumentException ignored) {
                Logger.w(TAG, "clean provider dict file folder failed due to:\n" + ignored.getMessage());
            }
        }

    }

    /**
     * Returns null only for a null bundle; otherwise merges both failure lists, giving an empty
     * list when neither key is present.
     */
    private List<String> getFailedUpdateRemoteDict(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        List<String> failedDicts = new ArrayList<>();
        ArrayList<String> dmpFailedDicts = bundle.getStringArrayList("failedUpdateDicts");
        if (dmpFailedDicts != null) {
            failedDicts.addAll(dmpFailedDicts);
        }
        dmpFailedDicts = bundle.getStringArrayList("failedCopyDicts");
        if (dmpFailedDicts != null) {
            failedDicts.addAll(dmpFailedDicts);
        }
        return failedDicts;
    }

    /**
     * Drops one trailing separator and stores the result back in the config, skips files already
     * in the provider folder, and otherwise copies the file there, replacing any file of that
     * name. A null folder fails with NullPointerException; the source file stays where it was.
     */
    private void moveDictFileToProviderPath(DictConfig dictConfig) throws IOException {
        String dictFilePath = dictConfig.getDictFileFolderPath();
        if (dictFilePath.endsWith(File.separator)) {
            dictFilePath = dictFilePath.substring(0, dictFilePath.length() - File.separator.length());
            dictConfig.setDictFileFolderPath(dictFilePath);
        }
        String targetDirPath = GlobalContext.getContext().getFilesDir().getAbsolutePath() + File.separator
                + DICT_PROVIDER_PATH;
        if (targetDirPath.equals(dictFilePath)) {
            return;
        }
        synchronized (UPDATE_DICT_LOCK) {
            File dir = new File(targetDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Files.copy(Paths.get(dictConfig.getDictFileFolderPath(), dictConfig.getDictFileName()),
                    Paths.get(targetDirPath, dictConfig.getDictFileName()),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // Reached only after a successful copy, so a failed copy leaves the config pointing at the
        // source.
        dictConfig.setDictFileFolderPath(targetDirPath);
    }

    /**
     * Writes each content set to <name>.ramdict in the provider folder, one value per line, hashes
     * the written file and builds a hash-set string config for it. A write or hash failure is
     * logged, and that name is left out of the map. A repeated name overwrites the earlier file
     * and map entry.
     */
    private HashMap<String, DictConfig> putDictsToProviderPath(List<String> dictNameList, List<HashSet<String>> dictContentList) {
        String providerPath = GlobalContext.getContext().getFilesDir().getAbsolutePath() + File.separator + DICT_PROVIDER_PATH;
        File providerFolder = new File(providerPath);
        // A plain file with the folder's name is deleted so the folder can be created.
        if (providerFolder.isFile()) {
            providerFolder.delete();
        }
        if (!providerFolder.exists()) {
            providerFolder.mkdirs();
        }
        HashMap<String, DictConfig> rtn = new HashMap<>();
        int size = dictNameList.size();
        for (int i = 0; i < size; i++) {
            String dictName = dictNameList.get(i);
            HashSet<String> dictContent = dictContentList.get(i);
            // sort
            List<String> sortedDictContent = dictContent.stream().sorted().collect(Collectors.toList());

            synchronized (UPDATE_DICT_LOCK) {
                String fileName = dictName + ".ramdict";
                File dmpDict = new File(providerPath + File.separator + fileName);
                try {
                    if (!dmpDict.exists()) {
                        dmpDict.createNewFile();
                    }
                    FileUtils.writeLines(dmpDict, sortedDictContent);
                } catch (IOException ignored) {
                    Logger.w(TAG, "write dict to provider dict folder path failed! message = "
                            + ignored.getMessage());
                    continue;
                }
                try (FileInputStream dictInputStream = new FileInputStream(dmpDict)) {
                    // MD5 of the file bytes as 32 lowercase hex characters; this digest goes to
                    // the service with the config.
                    String md5 = new String(Hex.encodeHex(DigestUtils.md5(dictInputStream)));
                    rtn.put(dictName, new DictConfig.Builder()
                            .setDictName(dictName).setDictType(DictConfig.DictType.PLAINTEXT_HASH_SET)
                            .setElemType(DictConfig.ElemType.STRING).setMd5(md5).setDictFileName(fileName)
                            .setDictFileFolderPath(providerPath).build());
                } catch (IOException ignored) {
                    Logger.w(TAG, "calculate md5 for dict file failed, message = " + ignored.getMessage());
                }
            }
        }
        return rtn;
    }
}
